// Stand-in for the phone's Wireless Messaging API (JSR 120), which MicroEmulator lacks:
// only the members SmsSender calls. No sms: connection exists on this host, so Connector.open fails.
package javax.wireless.messaging;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{

    String TEXT_MESSAGE = "text";

    TextMessage newMessage(String type);

    void send(TextMessage message) throws java.io.IOException;
}
