package online.evrerio.app

// Default content type for list items: none.
object CollectionsListNoContentType : (Any?) -> Any? {
    /**
     * Null for every item puts all items into one shared content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }

}
