package app.license

/**
 * Kết quả kiểm tra License Key; expiryDate là phần đi sau VALID trong phản hồi của server.
 */
data class LicenseResult(
    val isValid: Boolean,
    val message: String,
    val expiryDate: String = "",
    val banReason: String? = null
)
