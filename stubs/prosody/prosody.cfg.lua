-- Stand-in for the app's XMPP chat server (XmppClient.XMPP_SERVER, service name "helpserver"):
-- Debian's prosody on 127.0.0.1:5222, plain connections, in-band registration, SASL PLAIN.
-- Start (stays in the foreground; stop it by its pid):
--   mkdir -p /tmp/helpcommunity-prosody && prosody --config stubs/prosody/prosody.cfg.lua
-- Its accounts and offline messages live in /tmp/helpcommunity-prosody (outside the project).

run_as_root = true
data_path = "/tmp/helpcommunity-prosody"
pidfile = "/tmp/helpcommunity-prosody/prosody.pid"
certificates = "/tmp/helpcommunity-prosody"
log = { warn = "*console" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_plain"

modules_enabled = { "roster", "saslauth", "legacyauth", "register", "disco", "ping", "presence", "offline" }
modules_disabled = { "s2s", "tls" }

VirtualHost "helpserver"
