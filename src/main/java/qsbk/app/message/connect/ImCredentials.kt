/*
 * Stores a user id, token and client id as given and returns each one unchanged through ImAuth.
 */
package qsbk.app.message.connect

class ImCredentials(private val userId: String, private val token: String, private val clientId: String) : ImAuth {


    override fun imUserId(): String {
        return userId
    }

    override fun imToken(): String {
        return token
    }
    
    override fun imClientId(): String {
        return clientId
    }
}
