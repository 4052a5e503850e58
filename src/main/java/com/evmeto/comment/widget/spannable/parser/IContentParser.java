package com.evmeto.comment.widget.spannable.parser;

import android.text.SpannableStringBuilder;
import android.widget.EditText;

/**
 * 信息解析
 */
public interface IContentParser {
	
	/**
	 * In ContentParserImpl, the listener is called after appendContent has appended the elements
	 * of a non-empty parse. If nothing was parsed, it is not called.
	 */
	void setFinishListener(ContentParserImpl.SpannableFinishListener finishListener);

	/*-------------------------------------
	 * 方法描述：将markup内容加入到文本显示区
	 -------------------------------------*/
	void appendContent(EditText target, String rawContent);
	
	/*-------------------------------------
	* 方法描述：文字转换自定义format成spanabe
	* 参数	@param rawContent 转换的自定义markup（文本）
	* 返回值	@return spannable
	-------------------------------------*/
	SpannableStringBuilder toDisplayText(String rawContent);
	
	/*-------------------------------------
	* 方法描述：文字转换自定义format成spanabe
	* 参数	@param rawContent 转换的自定义markup（文本）
	* 返回值	@return spannable
	-------------------------------------*/
	SpannableStringBuilder toSummaryText(String rawContent);
	
}
