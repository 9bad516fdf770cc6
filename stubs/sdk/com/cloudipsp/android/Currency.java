// Stand-in for the Cloudipsp payment SDK's Currency.
package com.cloudipsp.android;

public enum Currency {
    UAH
}
