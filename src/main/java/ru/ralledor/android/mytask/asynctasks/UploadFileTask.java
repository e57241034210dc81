/*
 * Uploads one stored media file as a multipart POST to url with the fields file, token and itemId,
 * then reads the reply. A non-empty "filename" in the reply becomes the model's server ID and
 * marks success, and any other outcome gives false. The Boolean always goes to handler.success,
 * never to fail, so callers must check its value.
 */
package ru.ralledor.android.mytask.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.ralledor.android.mytask.JsonHelper;
import ru.ralledor.android.mytask.MediaStorage;
import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.utils.Utils;

public class UploadFileTask extends AsyncTask<String, String, Boolean> {

	private final MediaFileModel mediaModel;
	/**
	 * Raw ResponseHandler, so success receives the Boolean as a plain Object.
	 */
	private final ResponseHandler handler;
	private final Context context;
	private final String token;
	private final String url;

	public UploadFileTask(Context context, String url, MediaFileModel mediaModel, String token, ResponseHandler handler) {
		this.context = context;
		this.url = url;
		this.mediaModel = mediaModel;
		this.token = token;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute () {
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean success = false;
		final HttpClient client = new DefaultHttpClient();
		final HttpPost post = new HttpPost(url);
		final MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
		multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			final File file = MediaStorage.getFile(mediaModel.getFileName(), context);
			// A missing file skips the request and leaves success false.
			if(file.exists()){
				file.length();
				// The extension follows the type: AUDIO ".mp3", PHOTO ".jpg", VIDEO ".avi", and
				// any other type adds none.
				String extension = "";
				final MediaFileModel.TYPE fileType = mediaModel.getType();
				if (fileType.equals(MediaFileModel.TYPE.AUDIO)){ 
					extension = ".mp3";
				} else if(fileType.equals(MediaFileModel.TYPE.PHOTO)){
					extension = ".jpg";
				}else if(fileType.equals(MediaFileModel.TYPE.VIDEO)){
					extension = ".avi";
				}

				// The name sent is "filename", then Utils.getTimestamp(), then the extension, not
				// the stored file name.
				final FileBody fileBody = new FileBody(file, ContentType.APPLICATION_OCTET_STREAM, "filename"+Utils.getTimestamp()+extension);

				multipartEntity.addPart("file", fileBody);
				multipartEntity.addPart("token", new StringBody(token, ContentType.TEXT_PLAIN));
				multipartEntity.addPart("itemId", new StringBody(mediaModel.subTaskId(), ContentType.TEXT_PLAIN));
				post.setEntity(multipartEntity.build());
				final HttpResponse response = client.execute(post);
				final HttpEntity entity = response.getEntity();
				final InputStream is = entity.getContent();
				final String s = REST.readStream(is);
				if(s != null){	
					// server answers with the stored file name
					final String name = JsonHelper.getString(s, "filename");
					// Null, empty and the literal text "null" all count as failure, and the
					// model's server ID is then left as it was.
					if(name != null && !name.equals("") && !name.equals("null")){
						mediaModel.setServerId(name);
						success = true;
					}
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after an IOException, so the client's connections are
			// always shut down.
			client.getConnectionManager().shutdown();
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		handler.success(aBoolean);
	}

	


}
