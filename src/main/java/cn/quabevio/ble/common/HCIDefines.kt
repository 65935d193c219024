package cn.quabevio.ble.common

/**
 * HCI error codes of the Bluetooth Core specification, as a GATT disconnect status reports them.
 */
object HCIDefines {
    @JvmField
    val hciErrorCodeStrings: Map<Int, String> = mapOf(
        0x00 to "Success", 0x01 to "Unknown HCI Command", 0x02 to "Unknown Connection Identifier",
        0x03 to "Hardware Failure", 0x04 to "Page Timeout", 0x05 to "Authentication Failure",
        0x06 to "PIN or Key Missing", 0x07 to "Memory Capacity Exceeded", 0x08 to "Connection Timeout",
        0x09 to "Connection Limit Exceeded", 0x0A to "Synchronous Connection Limit To A Device Exceeded",
        0x0B to "Connection Already Exists", 0x0C to "Command Disallowed",
        0x0D to "Connection Rejected due to Limited Resources", 0x0E to "Connection Rejected Due To Security Reasons",
        0x0F to "Connection Rejected due to Unacceptable BD_ADDR", 0x10 to "Connection Accept Timeout Exceeded",
        0x11 to "Unsupported Feature or Parameter Value", 0x12 to "Invalid HCI Command Parameters",
        0x13 to "Remote User Terminated Connection", 0x14 to "Remote Device Terminated Connection due to Low Resources",
        0x15 to "Remote Device Terminated Connection due to Power Off", 0x16 to "Connection Terminated By Local Host",
        0x17 to "Repeated Attempts", 0x18 to "Pairing Not Allowed", 0x19 to "Unknown LMP PDU",
        0x1A to "Unsupported Remote Feature", 0x1E to "Invalid LMP Parameters", 0x1F to "Unspecified Error",
        0x20 to "Unsupported LMP Parameter Value", 0x21 to "Role Change Not Allowed", 0x22 to "LMP Response Timeout",
        0x23 to "LMP Error Transaction Collision", 0x24 to "LMP PDU Not Allowed", 0x25 to "Encryption Mode Not Acceptable",
        0x26 to "Link Key cannot be Changed", 0x27 to "Requested QoS Not Supported", 0x28 to "Instant Passed",
        0x29 to "Pairing With Unit Key Not Supported", 0x2A to "Different Transaction Collision",
        0x2C to "QoS Unacceptable Parameter", 0x2D to "QoS Rejected", 0x2E to "Channel Classification Not Supported",
        0x2F to "Insufficient Security", 0x30 to "Parameter Out Of Mandatory Range", 0x32 to "Role Switch Pending",
        0x34 to "Reserved Slot Violation", 0x35 to "Role Switch Failed", 0x36 to "Extended Inquiry Response Too Large",
        0x37 to "Secure Simple Pairing Not Supported By Host", 0x38 to "Host Busy - Pairing",
        0x39 to "Connection Rejected due to No Suitable Channel Found", 0x3A to "Controller Busy",
        0x3B to "Unacceptable Connection Parameters", 0x3C to "Advertising Timeout",
        0x3D to "Connection Terminated due to MIC Failure", 0x3E to "Connection Failed to be Established"
    )
}
