/*
 * Regions from which the product's config host may be chosen.
 */
package com.umeng.cloudconfig.impl

/**
 * The region whose config host serves the product.
 */
enum class AreaCode {
    CN, EU, SA, SEA
}
