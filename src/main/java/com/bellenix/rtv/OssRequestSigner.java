package com.bellenix.rtv;

import com.a.a.a.b.i;

final class OssRequestSigner extends i {

	final MyApplication owner;

	OssRequestSigner(MyApplication application) {
		owner = application;
	}

	@Override
	public final String a(String verb, String ContentMD5, String ContentType, String Date, String CanonicalizedOSSHeaders, String CanonicalizedResource) {
		return com.a.a.a.d.b.a("YOUR_OSS_ACCESS_KEY_ID",
				"YOUR_OSS_ACCESS_KEY_SECRET",
				verb + "\n" + ContentMD5 + "\n" + ContentType + "\n"
						+ Date + "\n" + CanonicalizedOSSHeaders + CanonicalizedResource);
	}

}
