/*
 * A message whose type code is Int.MIN_VALUE, the lowest Int.
 */
package qsbk.app.message.model

class IMInvalidMessage : IMTypeMessage(Int.MIN_VALUE)
