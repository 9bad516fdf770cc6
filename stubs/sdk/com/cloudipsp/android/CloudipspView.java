// Stand-in for the Cloudipsp payment SDK's CloudipspView: where the SDK would show a bank's
// confirmation page (3-D Secure). The stand-in never needs one.
package com.cloudipsp.android;

public interface CloudipspView {
}
