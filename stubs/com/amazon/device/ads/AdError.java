// Stand-in for Amazon's ad error, which is not served here.
package com.amazon.device.ads;

public class AdError {
}
