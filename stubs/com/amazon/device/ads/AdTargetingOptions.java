// Stand-in for Amazon's ad targeting options, which is not served here.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
