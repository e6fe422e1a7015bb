// Stand-in for the phone's Wireless Messaging API (JSR 120): only the members SmsSender calls.
package javax.wireless.messaging;

public interface TextMessage
{

    void setAddress(String address);

    void setPayloadText(String text);
}
