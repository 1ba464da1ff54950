/*
 * Tests strings for IPv4 or IPv6 form by pattern.
 */
package com.umeng.cloudconfig.impl

/**
 * Literal IP addresses only: nothing here asks a DNS server.
 */
object IpUtils {
    private val IPV4 = Regex("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)")
    private val IPV6 = Regex("(?=.*[0-9a-fA-F])(?=.*:.*:)[0-9a-fA-F:]*:[0-9a-fA-F:.]*")

    fun isIpv4(ip: String): Boolean = IPV4.matches(ip)

    fun isIpv6(ip: String): Boolean = IPV6.matches(ip)

    fun isIp(ip: String): Boolean = isIpv4(ip) || isIpv6(ip)

    fun toAddressBytes(ipv4: String): ByteArray = ipv4.split(".").map { it.toInt().toByte() }.toByteArray()
}
