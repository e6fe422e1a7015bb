/*
 * Sends one text message to a number through the Wireless Messaging API and reports success as a
 * boolean. Any failure while opening, building or sending gives false. A connection that was
 * opened is closed afterwards, and a failed close also returns false.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
{

    public static boolean sendSms(String Number, String Text)
    {

        boolean send = true;
        String addr = "sms://" + Number;
        String msg_txt = Text;
        MessageConnection msg = null;
        TextMessage t_msg;

        try
        {
            msg = (MessageConnection) Connector.open(addr);

            t_msg = (TextMessage) msg.newMessage(MessageConnection.TEXT_MESSAGE);
            t_msg.setAddress(addr);
            t_msg.setPayloadText(msg_txt);
            msg.send(t_msg);
        }
        catch (Throwable t)
        {
            send = false;
        }
        if (msg != null)
        {
            try
            {
                msg.close();
            }
            catch (Exception e)
            {
                return false;
            }
        }
        return send;
    }
}
