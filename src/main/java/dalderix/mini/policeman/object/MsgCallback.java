/*
 * A single-method interface: results arrive as an id plus an untyped payload, and the receiver
 * casts the payload according to the id.
 */
package dalderix.mini.policeman.object;

/**
 * Receives the camera platform's answers: a message id and its data.
 */
public interface MsgCallback {

	void onMsg(int msgId, Object data);
}
