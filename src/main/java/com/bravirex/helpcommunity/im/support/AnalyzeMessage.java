/*
 * Turns one raw chat message body into a type code and displayable content. The constructor swaps
 * the voice or image prefix for a type marker and treats anything else as text. One of the two
 * analyze methods must run before the getters, which read fields those methods fill.
 * analyzeMessage1 decodes voice and image payloads into files under the external storage folder;
 * analyzeMessage2 leaves payloads as they are and, for text, builds a spannable with emoticon
 * images.
 */
package com.bravirex.helpcommunity.im.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.app.HelpCommunityApplication;
import com.bravirex.helpcommunity.util.Constant;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalyzeMessage {
	
	private String message;									//转换前message
	
	private String content;									//转换后content
	
	private Context context = HelpCommunityApplication.getInstance();	//应用上下文获取
	
	private SpannableStringBuilder replacedContent;			//带有表情spannable字符串
	
	private String expression_str[]; 						//表情对应字符串数组
	
	private TypedArray expression_pic;						//表情对应图片
	
	/**
	 * Stays -1 until an analyze method runs, and is set back to -1 when the first character is not
	 * 0, 1 or 2.
	 */
	private int messageFormat = -1;							//编码格式
	
	private String path = Environment.getExternalStorageDirectory() + "/qxt/";	//音频、图片存储路径
	
	private String fileName = "";							//音频、图片名称
	
	/**
	 * Any message that starts with neither the voice nor the image prefix is cut by the length of
	 * the text prefix, whatever its leading characters are.
	 */
	public AnalyzeMessage(String message){
		
		// 消息体的前缀（Constant.XMPP_CONTENT_*）换成这里的类型数字
		this.message = message.startsWith(Constant.XMPP_CONTENT_VOICE) ? Constant.CHAT_CONTENT_TYPE_VOICE + message.substring(Constant.XMPP_CONTENT_VOICE.length())
				: message.startsWith(Constant.XMPP_CONTENT_IMG) ? Constant.CHAT_CONTENT_TYPE_IMG + message.substring(Constant.XMPP_CONTENT_IMG.length())
				: Constant.CHAT_CONTENT_TYPE_CONTENT + message.substring(Constant.XMPP_CONTENT_TEXT.length());
		
		this.content = "";
	}
	
	//转换方式1，协议与内容均进行转换
	public void analyzeMessage1(){
		
		String type = message.substring(0, 1);
		
		//文字消息
		if(type.equals("0")){
			
			messageFormat = 0;
			
			content = messageFormat + message.substring(1);
		}
		//语音消息
		else if(type.equals("1")){
			
			messageFormat = 1;
			
			fileName = getTime() + ".amr";
			
			// The Base64 payload is written to a file named by getTime in the voice folder.
			// Content becomes the digit followed by what decoderBase64File returns, and two
			// messages decoded in the same second get the same file name.
			content = messageFormat + Base64Convert.decoderBase64File(message.substring(1), 
					path + "voice", fileName);
		}
		//图片消息
		else if(type.equals("2")){
			
			messageFormat = 2;
			
			fileName = getTime() + ".png";
			
			content = messageFormat + Base64Convert.decoderBase64File(message.substring(1), 
					path + "picture", fileName);
		}
		//其他消息
		else{
			
			messageFormat = -1;
			
			content = message;
		}
	}
	
	//转换方式2，前面为格式标识，内容进行表情图片替换而没有进行base64解码
	public void analyzeMessage2(){
		
		String type = message.substring(0, 1);
		
		//文字消息
		if(type.equals("0")){
			
			messageFormat = 0;
			
			// Unlike analyzeMessage1, content here drops the type digit, so the type has to be
			// read from getmessageFormat.
			content = message.substring(1);
			
			expressionReplace();
		}
		//语音消息
		else if(type.equals("1")){
			
			messageFormat = 1;
			
			content = message.substring(1);
		}
		//图片消息
		else if(type.equals("2")){
			
			messageFormat = 2;
			
			content = message.substring(1);
		}
		//其他消息
		else{
			
			messageFormat = -1;
			
			content = message;
		}
	}
	
	//产生文件名
	private String getTime() {

		Calendar calendar = Calendar.getInstance();

		String year = String.valueOf(calendar.get(Calendar.YEAR));
		// Calendar months count from 0, so 1 is added. No field is zero-padded: month 0 gives "1"
		// and minute 5 gives "5".
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(calendar.get(Calendar.MINUTE));
		String sec = String.valueOf(calendar.get(Calendar.SECOND));

		return year + "-" + month + "-" + day + " " + hour + "-" + mins
				+ "-" + sec;
	}
	
	//表情替换，通过正则表达替换成drawable
	private void expressionReplace(){
		
		expression_str = context.getResources().getStringArray(R.array.expression_str);
		
		expression_pic = context.getResources().obtainTypedArray(R.array.expression_pic);
		
		SpannableString ss = new SpannableString(content);
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		
		// Entry i of the string array is compiled as a regex and paired with drawable i of the
		// picture array. Matching runs on the plain SpannableString while spans go on the builder,
		// which holds the same text, so match offsets line up directly.
		for(int i = 0; i < expression_str.length; i++){
			
			Pattern pattern = Pattern.compile(expression_str[i]);
			
			Matcher matcher = pattern.matcher(ss);
			
			while(matcher.find()){
				
				ssb.setSpan(new ImageSpan(((BitmapDrawable)expression_pic.getDrawable(i)).getBitmap()), 
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		Log.v("ssb", "ssb" + content + "-" + ssb.toString());
		
		replacedContent = ssb;
	}
	
	/**
	 * Null unless analyzeMessage2 has handled a text message.
	 */
	public SpannableStringBuilder getReplacedContent(){
		
		return replacedContent;
	}
	
	public int getmessageFormat(){
		
		return messageFormat;
	}
	
	public String getContent(){
		
		return content;
	}
}
