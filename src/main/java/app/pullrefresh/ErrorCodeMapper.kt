package app.pullrefresh

// Maps biometric status and error codes to the library's result codes; unknown codes pass through.
internal object ErrorCodeMapper : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return when (it) {
            // Status 0 (can authenticate) shares 5000 with successful authentication.
            0 -> 5000
            1 -> 5006
            3 -> 5010
            5 -> 5004
            7 -> 5009
            9 -> 5011
            10 -> 5002
            11 -> 5007
            12 -> 5008
            13 -> 5003
            14 -> 5005
            else -> it
        }
    }
}
