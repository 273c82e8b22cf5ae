/*
 * Wraps a numeric code and message in an exception; equality and hashing use both fields, so equal
 * pairs compare and hash alike.
 */
package heartbeat

class ApiException(val code: Int, val msg: String) : Exception(msg) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiException) return false

        if (code != other.code) return false
        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        // Combines code and message hash with the usual 31 multiplier, matching what equals
        // compares.
        result = 31 * result + msg.hashCode()
        return result
    }

    /**
     * The server's message.
     */
    fun errorMessage(): String = msg

    override fun toString(): String {
        return "code:$code,msg;$msg"
    }
}
