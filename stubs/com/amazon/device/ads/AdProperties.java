// Stand-in for Amazon's ad properties, which is not served here.
package com.amazon.device.ads;

public class AdProperties {
}
