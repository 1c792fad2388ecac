/*
 * Saves and loads a question group as one serialized object file in a fixed external-storage
 * directory. The file name joins the constructor's prefix, a suffix chosen from the version_t
 * string resource and the .qus extension, so each setting keeps its own file. Writing replaces any
 * existing file. Reading hands the stream the group, message and list classes, and falls back to
 * an empty group when the file is absent or cannot be read.
 */
package com.elrinex.postoperative.question;

import android.os.Environment;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.QuestionMessageModel;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.utils.AllowedClassesObjectInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class QuestionModelIOManager {
	
	/**
	 * Resolved once when the class loads, so the directory does not follow later storage changes.
	 */
	public final static String path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/dfthmobile01/question/";
	
	private final String fileName;
	
	public QuestionModelIOManager(String name){
		this.fileName = name;
	}
	
//	将问答记录写入本地文件
	public void writeQuestion(QuestionGroupModel data){
		String strPath=path + fileName + getCacheFile()+".qus";
		File pathFile = new File(path);
		// Creates the directory chain on the first save.
		if(!pathFile.exists()){
			pathFile.mkdirs();
		}
		File file=new File(strPath);
		// The old file is deleted before the new one is written, so a write that fails partway
		// leaves no earlier copy.
		if(file.exists()){
			file.delete();
		}
		
		try {
			file.createNewFile();
			try (FileOutputStream fw = new FileOutputStream(strPath)) {
				ObjectOutputStream out = new ObjectOutputStream(fw);
				out.writeObject(data);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public QuestionGroupModel readQuestion(){
		String strPath=path + fileName + getCacheFile()+".qus";
				File resultFile = new File(strPath);
		if (!resultFile.exists()) {
			return new QuestionGroupModel();
		}
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		QuestionGroupModel resultModel = null;
		try {
			fis = new FileInputStream(strPath);
			// Passes the classes a saved group is made of: the group itself, its messages and the
			// list that holds them.
			ois = new AllowedClassesObjectInputStream(fis, QuestionGroupModel.class, QuestionMessageModel.class, ArrayList.class);
			resultModel = (QuestionGroupModel) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// Any read failure, including a corrupt or incompatible file, gives a fresh empty
			// group rather than null.
			resultModel = new QuestionGroupModel();
		}finally{ 
			// 这里是关键 ，一定要在finally中关闭流 
			if (fis != null) { 
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			} 
		} 
		return resultModel;
	}
	
	//根据版本去选择不同的问答记录缓存
		private static String getCacheFile() {
			// A version_t of 2 gives the suffix _t, 3 gives _d, and 1 or any other value gives no
			// suffix. For example, prefix p with value 3 names the file p_d.qus.
			String name= PostoperativeApplication.getStringRes(R.string.version_t);
			String fileName = "";
			if ("2".equals(name)) {
				fileName = "_t";
			} else if ("1".equals(name)) {
				fileName = "";
			}else if ("3".equals(name)){
				fileName="_d";
			}
			return fileName;
		}

}
