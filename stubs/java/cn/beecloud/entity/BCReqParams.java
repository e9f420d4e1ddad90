// Stand-in for BCReqParams of the BeeCloud payment SDK (cn.beecloud), which no package registry
// serves. Written from this app's callers: only its channel types are used.
package cn.beecloud.entity;

public class BCReqParams {

	public enum BCChannelTypes {
		ALI_APP("支付宝APP支付"), WX_APP("微信APP支付");

		private final String translatedName;

		BCChannelTypes(String translatedName) {
			this.translatedName = translatedName;
		}

		/** 渠道的中文名称；不认识的渠道原样返回 */
		public static String getTranslatedChannelName(String channel) {
			for (BCChannelTypes t : values())
				if (t.name().equals(channel))
					return t.translatedName;
			return channel;
		}
	}
}
