package beneficiary

/**
 * The send-money code's name for [requests.BeneListRequest].
 */
typealias BeneListRequest = requests.BeneListRequest
