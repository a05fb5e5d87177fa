// Stand-in for JSR 120 (Wireless Messaging), which no registry serves: the members the game calls.
package javax.wireless.messaging;

public interface Message {

    /**
     * JSR 120 Message also declares getAddress and getTimestamp.
     */
    void setAddress(String address);
}
