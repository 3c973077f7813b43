/*
 * A bare PK status message; getPkStatus returns 0 when payload m is absent.
 */
package qsbk.app.live.model;

public class LivePkSimpleMessage extends LiveMessageType {
    public LivePkSimpleMessageContent m;

    public int getPkStatus() {
        return m != null ? m.pkStatus : 0;
    }
}
