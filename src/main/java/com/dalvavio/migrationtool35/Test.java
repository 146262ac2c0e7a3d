/*
 * Derives an AES key from a timestamp and a license ID, then prints a Base64-encoded constant,
 * decoded and shown as text.
 */
package com.dalvavio.migrationtool35;

import com.dalvavio.tools.aes.AES;

import org.bouncycastle.util.encoders.Base64;

public class Test {
	public static void main(String[] args) {
		String licenseID = "YOUR_LICENSE_ID";
		String timestamp = "1360942296675";
		
		String X509_ROOT_CERT_PRIVATE_KEY="X1NNQ19FTkNfuc5SQGKaUhdtQK51JNJwinn2VTq+E25+f5q4s15h4r2iqsdG7a2PZJgvtLfvvv86NnK48uG7gnha7LbvfUUm65jWmzVfnoxSckL8IU7XlLn7eLJiHn9lKC1So/738oHfRwpTsA1PR4tBg2dTMjvx4NmpUkHIOcCWBv73M5U8LGmo2Cqf+Wm45lOimjG/6U7PxVZG7BKRW30EPvueNkhXPR2XfhY4lbdE94Lra9CGFJwYWeGS3WHN463GcRtVonDrh8KS194Vn5ljdjVTJ9lMYfPBYqT5KzUy2WxwoYOej7f+xhUmbwv1WHYF2Tu+s4Q2OcmeoucFxbAa5L7XQ98oRcpQj2cb6iWfSBT3nz3+JvDzwBDexqhzkG4i/1LjaLBHgYnFNosPcvoQvlHC3T6bh2oti4NDcCJn1mrR4fuTeXDpnmZabOORNAz8teFcALQEEuDUnbTbq5e3Mi15NJEOm9uD9Wh9LBS1emCP5AB9BMXYzUikpjJa6eno+QwGSRlzmzgeUMVY6pHF6Gb5u7y52nmHXxE+Fh9XhDoXXVobALI3cY51iBlI4728qmghw7w5FF1EI1BdStQXnX9gncsXJucvMO5Sd+ilI+CfEXxMDQwRyBkhhmJItvGAc5IOwOJTsIC5zf7WAM2B5+RltOdB47fcS8LfYnY4vIFz+3obdtstfIMs44sbrVLTwuFkKe1K9jIqF84FRZXLL2+DdgLvD8Q7s/vZ0FniMVAtT5iEBMoAoJh7/upKuMHLe6e5N1wdonkov9mE12SuumdcbYyj0OovwD0/gMzsU8/sMZV+jnipFAEn8yqfP1ynYUxQuMm6k5VskR+Np7QlT/0eoerQIi==";
		
		// The derived key is not stored or used afterwards.
		AES.makeKey(timestamp, licenseID);
		
		// The decoded bytes become a String through the platform default charset.
		System.out.println(new String(Base64.decode(X509_ROOT_CERT_PRIVATE_KEY)));
	}
}
