package online.evrerio.app

// Default content type: every item maps to null.
internal object DetailsNoContentType : (Any?) -> Nothing? {
    /**
     * The Nothing? return type allows only null as a result.
     */
    override fun invoke(value: Any?): Nothing? = null
}
