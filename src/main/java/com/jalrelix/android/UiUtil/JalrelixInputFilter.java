/*
 * Caps an EditText's text by its encoded byte length rather than its character count. Each edit is
 * applied to a copy of the current text, and the inserted text is trimmed from its end until the
 * result fits.
 */
package com.jalrelix.android.UiUtil;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * 
 * 自定义EditText输入限制类
 */
public class JalrelixInputFilter implements InputFilter {
	/**
	 * The limit counts bytes from String.getBytes, which uses the platform default charset.
	 */
	int maxByteLength;

	public JalrelixInputFilter(int maxByteLength) {
		this.maxByteLength = maxByteLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			boolean keepOriginal = true;
			do {
				// 使用拼接之后的字符作为判断
				SpannableStringBuilder sb = new SpannableStringBuilder(dest);
				sb.replace(dstart, dend, source.subSequence(start, end));
				String newStr = sb.toString();
				// On a UTF-8 device with a limit of 6, typing "你好" after "ab" gives 2+6=8 bytes.
				// Dropping one character leaves "ab你" at 5 bytes, so "你" is returned.
				keepOriginal = newStr.getBytes().length <= maxByteLength;
				if (!keepOriginal) {
					// 末尾为代理对(表情)时整体去掉两个字符，否则去掉一个
					if (end >= 2){
						String substring2 = source.toString().substring(end-2, end);
						if(substring2 != null && substring2.getBytes().length==4
								&& substring2.substring(0,1).getBytes().length==1&&substring2.substring(1,2).getBytes().length==1){
							end = end-2;
						}else{
							--end;
						}
					}else{
						--end;
					}
					source = source.subSequence(start, end);
				}
			} while (!keepOriginal);
			return source;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
