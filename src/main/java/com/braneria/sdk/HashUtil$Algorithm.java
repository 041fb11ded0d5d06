/*
 * Names the digest algorithms HashUtil offers, using their MessageDigest names.
 */
package com.braneria.sdk;

public enum HashUtil$Algorithm {
		MD5("MD5"), 
		SHA1("SHA-1");
		private String name;

		private HashUtil$Algorithm(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
