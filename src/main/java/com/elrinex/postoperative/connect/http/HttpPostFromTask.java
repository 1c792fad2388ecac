/*
 * Sends a request as a multipart upload of one file. The file comes from the content object,
 * either a Question's file or a File. The file is read fully into memory first, then attached
 * under the field name attachment with its own file name.
 */
package com.elrinex.postoperative.connect.http;

import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.entity.Question;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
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
		// A null object gives a null file. A non-null object that is neither a Question nor a File
		// throws ClassCastException here.
		File file = obj instanceof Question ? ((Question) obj).getFile() : (File) obj;
		// With no file, this method sets no entity.
		if (file == null) return;
		// 录音500ms后才stop，文件还在增长：先取其当前内容，使请求体与Content-Length一致
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		// The stream is closed in finally even when the copy throws, and that exception then
		// passes up to the caller.
		try {
			FileUtil.copyFile(in, bytes);
		} finally {
			in.close();
		}
		// struts上传约定：文件字段名attachment
		post.setEntity(MultipartEntityBuilder.create().addBinaryBody("attachment", bytes.toByteArray(), ContentType.DEFAULT_BINARY, file.getName()).build());
	}
}
