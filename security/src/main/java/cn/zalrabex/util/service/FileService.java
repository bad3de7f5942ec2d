package cn.zalrabex.util.service;

import cn.zalrabex.util.domain.FileItem;

import java.io.File;

import org.springframework.web.multipart.MultipartFile;

/**
 * 描述：文件相关接口
 */
public interface FileService {
	
	/**
	 * 描述：保存上传的文件
	 * @param file 上传的文件
	 */
	FileItem saveFile(MultipartFile file);
	
	/**
	 * 描述：获取文件
	 * @param path 文件路径
	 */
	File getFile(String path);
}
