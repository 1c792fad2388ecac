package com.elrinex.postoperative.connect.http;

import com.elrinex.postoperative.entity.Question;

import java.io.File;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 以multipart/form-data上传文件：语音消息(Question的语音文件)或医生头像(File)。
 * 没有文件时(文字消息)与HttpTask一样只发参数。
 */
public class HttpPostFromTask extends HttpTask {

	public HttpPostFromTask(String url, HttpContent content) {
		super(url, content);
	}

	@Override
	protected void setEntity(HttpPost post) throws Exception {
		Object obj = mContent.getObject();
		File file = obj instanceof Question ? ((Question) obj).getFile() : (File) obj;
		if (file == null) return;
		// struts上传约定：文件字段名attachment
		post.setEntity(MultipartEntityBuilder.create().addBinaryBody("attachment", file).build());
	}
}
