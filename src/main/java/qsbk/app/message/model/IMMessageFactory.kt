/*
 * Builds outgoing chat messages stamped with ServerClock's corrected time. Each builder creates
 * the message with my id, sender, receiver and session type. Inside apply it then sets the
 * payload, a local id from IMChatMessage.getLocalId, and the state. Most builders set
 * STATE_SENDING, and media builders mix the payload's hashCode into the local id. The user card
 * builder instead marks its message read and zeroes its time.
 */
package qsbk.app.message.model

import qsbk.app.message.IMBizConstants
import qsbk.app.message.time.ServerClock

class IMMessageFactory {
    companion object {
        /**
         * 构造消息
         */
        fun newMessage(type: Int, myId: String, fromId: String, toId: String, sessionType: String): IMChatMessage {
            // Derived here from myId, toId and fromId; the other builders use the new message's
            // own contactId instead.
            val contactId = IMChatMessage.toContactId(myId, toId, fromId)

            return IMChatMessage(
                type,
                myId,
                fromId,
                toId,
                sessionType,
                ServerClock.getInstance().correctTime()
            ).apply {
                // No payload hash is mixed in, so the local id rests only on the contact id, my id
                // and the current corrected time.
                localId = IMChatMessage.getLocalId(
                    contactId,
                    myId,
                    ServerClock.getInstance().correctTime().toString()
                )
                this.state = IMChatMessage.STATE_SENDING
            }
        }

        fun newTextMessage(
            myId: String,
            fromId: String,
            toId: String,
            sessionType: String,
            text: IMText
        ): IMChatMessage {
            return IMChatMessage(
                IMConstants.TYPE_TEXT,
                myId,
                fromId,
                toId,
                sessionType,
                ServerClock.getInstance().correctTime()
            ).apply {
                data = text
                // Mixes in the text's hashCode, so texts with different hashes built in the same
                // millisecond still give getLocalId different inputs.
                localId = IMChatMessage.getLocalId(
                    contactId,
                    myId,
                    ServerClock.getInstance().correctTime().toString(),
                    text.hashCode().toString()
                )
                this.state = IMChatMessage.STATE_SENDING
            }
        }

        /**
         * The sender is always myId, so this builds only outgoing video; the voice and image
         * builders do the same.
         */
        fun newVideoMessage(myId: String, toId: String, sessionType: String, video: IMVideo): IMChatMessage {
            return IMChatMessage(
                IMConstants.TYPE_VIDEO,
                myId,
                myId,
                toId,
                sessionType,
                ServerClock.getInstance().correctTime()
            ).apply {
                localId = IMChatMessage.getLocalId(
                    contactId,
                    myId,
                    ServerClock.getInstance().correctTime().toString(),
                    video.hashCode().toString()
                )
                data = video
                this.state = IMChatMessage.STATE_SENDING
            }
        }

        fun newVoiceMessage(myId: String, toId: String, sessionType: String, voice: IMVoice): IMChatMessage {
            return IMChatMessage(
                IMConstants.TYPE_VOICE,
                myId,
                myId,
                toId,
                sessionType,
                ServerClock.getInstance().correctTime()
            ).apply {
                data = voice
                localId = IMChatMessage.getLocalId(
                    contactId,
                    myId,
                    ServerClock.getInstance().correctTime().toString(),
                    voice.hashCode().toString()
                )
                this.state = IMChatMessage.STATE_SENDING
            }
        }

        /**
         * time feeds only the local id; timeMs always comes from the clock.
         */
        fun newImageMessage(
            myId: String,
            toId: String,
            sessionType: String,
            image: IMImage,
            time: Long = ServerClock.getInstance().correctTime()
        ): IMChatMessage {
            return IMChatMessage(
                IMConstants.TYPE_IMAGE,
                myId,
                myId,
                toId,
                sessionType,
                ServerClock.getInstance().correctTime()
            ).apply {
                data = image
                // Uses time, not timeMs: passing 1000 builds the local id from "1000", while the
                // message still carries the current time.
                localId = IMChatMessage.getLocalId(
                    contactId,
                    myId,
                    time.toString(),
                    image.hashCode().toString()
                )
                this.state = IMChatMessage.STATE_SENDING
            }
        }

        fun newUserCardMessage(myId: String, toId: String, sessionType: String): IMChatMessage {
            // Fields the other builders pass to the IMChatMessage constructor are assigned here
            // one by one.
            return IMUserCardMessage().apply {
                type = IMBizConstants.TYPE_USER_CARD
                fromId = myId
                this.toId = toId
                setMyId(myId)
                this.sessionType = sessionType
                // Unlike the other builders, the time is zero, so a ContactConversation holding
                // this message would also report 0. The message is marked read rather than
                // sending.
                timeMs = 0
                localId = IMChatMessage.getLocalId(
                    contactId,
                    myId,
                    ServerClock.getInstance().correctTime().toString(),
                )
                this.state = IMChatMessage.STATE_READ
            }
        }
    }
}
