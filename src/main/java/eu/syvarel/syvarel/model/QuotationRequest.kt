package eu.syvarel.syvarel.model

/**
 * The body QuotationService posts as JSON: the contact email, the place (name and coordinates) and
 * the calculator's options in their getOptionsToSend() form.
 */
class QuotationRequest(
    var email: String,
    var location: String?,
    var latitude: Double?,
    var longitude: Double?,
    var options: BaseOptions?
)
