/*
 * A final IMException subtype that carries only a nullable message.
 */
package qsbk.app.message.exception

class IMJSONParseError(s: String?) : IMException(s);
