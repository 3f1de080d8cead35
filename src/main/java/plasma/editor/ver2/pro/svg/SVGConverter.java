/*
 * Converts an ImageFigure to SVG with a remote autotrace service, using three worker threads in a
 * chain. startConvertion renders the figure to a PNG temp file and checks its size against the
 * server's limit. uploadFile posts the PNG, then polls the task until it is ready. downloadFile
 * streams the SVG into a temp file and deletes the task on the server. The static flags inProgress
 * and canceled are shared by all threads, so only one conversion runs at a time.
 * ConvertCallback.confirm can pause the chain until the user runs its ok or cancel Runnable.
 */
package plasma.editor.ver2.pro.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.CountingMultiPartEntity;
import org.apache.http.entity.mime.CountingOutputStream;
import org.apache.http.entity.mime.TransferProgressListener;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import plasma.editor.ver2.config.Config;
import plasma.graphics.vectors.ImageFigure;
import plasma.vector.editor.app.pro.R;

public class SVGConverter {

	/**
	 * Set by startConvertion and cleared only by cancelRoutine or by downloadFile's finally block,
	 * so every path that ends a conversion must pass through one of them.
	 */
	private static boolean inProgress;
	/**
	 * Read by the upload and download progress listeners. When set, they throw
	 * InterruptedIOException, which aborts the running transfer.
	 */
	private static boolean canceled;

	/**
	 * The flag is set only while a conversion runs, so a stray call cannot cancel the next one. It
	 * takes effect only during upload or download progress; rendering, the info request and
	 * polling never check it.
	 */
	public static void cancel() {
		if (inProgress) {
			canceled = true;
		}
	}

	/**
	 * Builds a new client per call, using HTTP/1.1 with 3000 ms socket and connection timeouts.
	 */
	private static HttpClient getClient() {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		client.getParams().setParameter("http.socket.timeout", 3000);
		client.getParams().setParameter(
				"http.connection.timeout", 3000);
		return client;
	}

	/**
	 * Reports the failure and resets both flags, so a new conversion can be started afterwards.
	 */
	private static void cancelRoutine(ConvertCallback callback, int code, int resId, Object... details) {
		ConvertResult convResult = new ConvertResult();
		convResult.resultCode = code;
		callback.cancel(convResult, resId, details);
		inProgress = false;
		canceled = false;
	}

	/** The base with a trailing slash, so a base works with or without one. */
	private static String withTrailingSlash(String baseUrl) {
		return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}

	/**
	 * Sends a GET to base/autotrace/info and throws on any status other than 200. It reads the
	 * body into a string and parses it as JSON; startConvertion reads maxFileSize from it.
	 */
	public static JSONObject getInfo(String baseUrl) throws Exception {
		HttpClient client = getClient();
		HttpGet getInfo = new HttpGet(withTrailingSlash(baseUrl) + "autotrace/info");
		HttpResponse resp = client.execute(getInfo);
		int resultCode = resp.getStatusLine().getStatusCode();
		if (resultCode != 200) {
			throw new Exception("INFO request failed with code ["+resultCode+"]");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
		resp.getEntity().writeTo(baos);
		String result = baos.toString();
		baos.close();
		JSONObject json = new JSONObject(result);
		return json;
	}

	public static void startConvertion(final ImageFigure img,
			final String baseUrl, final ConvertCallback callback) {
		// A second request while one is running is refused on the caller's thread with INPROGRESS,
		// and the flags are left untouched.
		if (inProgress) {
			ConvertResult convResult = new ConvertResult();
			convResult.resultCode = ConvertResult.INPROGRESS;
			callback.cancel(convResult, R.string.adv_img_to_vector_canceled);
			return;
		}
		inProgress = true;
		canceled = false;
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				OutputStream stream = null;
				try {
				img.calculateBounds();
				RectF bounds = img.getBounds();
				Bitmap bm = Bitmap.createBitmap(Math.round(bounds.width()),
						Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bm);
				Matrix m = new Matrix();
				// Shifts the figure so its bounds start at the bitmap origin. For example, bounds
				// (10,20)-(110,70) give a 100x50 bitmap, and the figure is drawn offset by
				// (-10,-20).
				m.postTranslate(-bounds.left, -bounds.top);
				img.draw(canvas, m);
				callback.progress(0, R.string.adv_img_to_vector_progress_connecting);
					JSONObject json = getInfo(baseUrl);
					// The server's upload limit in bytes, used to reject the PNG before any
					// upload.
					long maxAllowedSize = json.getLong("maxFileSize");

					final File imgTemp = File.createTempFile("simplector.", ".png");
					stream = new FileOutputStream(imgTemp);
					bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.close();
					long uploadFileSize = imgTemp.length();
					if (uploadFileSize > maxAllowedSize) {
						// The limit is passed to the message in KB; for example, 2097152 bytes is
						// shown as 2048.
						cancelRoutine(callback, ConvertResult.UPLOADBIGFILEERROR, R.string.adv_img_to_vector_error_upload_toobig, maxAllowedSize / 1024);
						return;
					}
					// Large but allowed files need user confirmation. The ok Runnable starts the
					// upload thread; the cancel Runnable deletes the temp PNG and resets the
					// state.
					if (uploadFileSize > Config.imgToVectorUploadSizeWarn) {
						callback.confirm(new Runnable() {

							public void run() {
								uploadFile(imgTemp, callback, baseUrl);						
							}
						}, new Runnable() {

							public void run() {
								imgTemp.delete();
								cancelRoutine(callback, ConvertResult.CANCELED, R.string.adv_img_to_vector_canceled);
							}
						},
						R.string.adv_img_to_vector_progress_upload_warning,
						uploadFileSize / 1024);
					}
					else {
						uploadFile(imgTemp, callback, baseUrl);						
					}
				} catch (Exception ex) {
					// Any failure while rendering, fetching info or writing the PNG is reported as
					// an upload error.
					cancelRoutine(callback, ConvertResult.UPLOADERROR, R.string.adv_img_to_vector_error_upload);
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception ex) {
						}
					}
				}
			}

		}, "img-to-vector-1");
		t1.start();
	}

	private static void uploadFile(final File imgTemp, final ConvertCallback callback,
			final String baseUrl) {
		Thread t2 = new Thread(new Runnable() {
			public void run() {
				try {

					long uploadSize = imgTemp.length();
					HttpClient client = getClient();
					final String base = withTrailingSlash(baseUrl);
					HttpPost post = new HttpPost(base + "autotrace/tasks/newtask");
					// Reports percent as uploaded*100/uploadSize. For example, 51200 of 204800
					// bytes gives 25%, with details 50 and 200 KB.
					CountingMultiPartEntity mpe = new CountingMultiPartEntity(new TransferProgressListener() {

						public void transferred(long uploaded) throws InterruptedIOException {
							if (canceled) {
								throw new InterruptedIOException("canceled");
							}
							callback.progress(
									(int) (uploaded * 100 / uploadSize),
									R.string.adv_img_to_vector_progress_upload,
									uploaded / 1024, uploadSize / 1024);
						}
					});
					// The PNG is sent as the multipart field rasterFile.
					mpe.addPart("rasterFile", new FileBody(imgTemp));
					post.setEntity(mpe);
					HttpResponse resp = client.execute(post);
					int resultCode = resp.getStatusLine().getStatusCode();
					if (resultCode != 200) {
						throw new Exception("POST request failed with code ["+resultCode+"]");
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
					resp.getEntity().writeTo(baos);
					String result = baos.toString();
					baos.close();

					JSONObject json = new JSONObject(result);
					// The server answers with the task id and a poll period in milliseconds.
					final String taskId = json.getString("taskId");
					final long pollPeriod = json.getLong("pollPeriod");
					callback.progress(0,
							R.string.adv_img_to_vector_progress_notready);
					Thread.sleep(pollPeriod);
					HttpGet get = new HttpGet(base + "autotrace/tasks/" + taskId);
					resultCode = 204;
					// Status 204 means the task is not ready yet. The loop has no poll limit and
					// also sleeps once after the final response.
					while (resultCode == 204) {
						resp = client.execute(get);
						resultCode = resp.getStatusLine().getStatusCode();
						Thread.sleep(pollPeriod);
					}
					if (resultCode != 200) {
						throw new Exception("GET request for task ["+taskId+"] failed with code ["+resultCode+"]");
					}
					// The final response is kept so downloadFile can stream its entity. The same
					// GET URI is later used for the DELETE request.
					final HttpResponse downloadResp = resp;
					long downloadSize = resp.getEntity().getContentLength();
					// An unknown content length is negative, so it never triggers the
					// confirmation.
					if (downloadSize > Config.imgToVectorDownloadSizeWarn) {
						callback.confirm(new Runnable() {
							public void run() {
								downloadFile(callback, downloadResp, client, get.getURI());
							}
						}, new Runnable() {

							public void run() {
								cancelRoutine(callback, ConvertResult.CANCELED, R.string.adv_img_to_vector_canceled);						
							}
						}, 
						R.string.adv_img_to_vector_progress_download_warning,
						downloadSize/1024);
					}
					else {
						downloadFile(callback, downloadResp, client, get.getURI());							
					}
				} catch (InterruptedIOException ex) {
					cancelRoutine(callback, ConvertResult.CANCELED, R.string.adv_img_to_vector_canceled);
				} catch (Exception ex) {
					cancelRoutine(callback, ConvertResult.UPLOADERROR, R.string.adv_img_to_vector_error_upload);
				} finally {
					// The PNG is no longer needed once the POST has run, so it is deleted on every
					// path out of this thread.
					imgTemp.delete();
				}
			}
		}, "img-to-vector-2");
		t2.start();
	}

	/**
	 * Writes the response entity to a temp .svg file through a counting stream, so progress can be
	 * reported and cancellation checked. It then deletes the server task and hands the file to
	 * callback.done.
	 */
	public static void downloadFile(final ConvertCallback callback, final HttpResponse resp, final 
			HttpClient client, final URI deleteUri) {
		Thread t3 = new Thread(new Runnable() {
			public void run() {
				OutputStream stream = null;
				File svgFile = null;
				boolean downloaded = false;
				try {
					long downloadSize = resp.getEntity().getContentLength();
					callback.progress(0,
							R.string.adv_img_to_vector_progress_download, 0,
							downloadSize / 1024);
					svgFile = File.createTempFile("simplector.", ".svg");
					stream = new CountingOutputStream(new FileOutputStream(
							svgFile), new TransferProgressListener() {
						public void transferred(long downloaded)
								throws InterruptedIOException {
							if (canceled) {
								throw new InterruptedIOException("canceled");
							}

							callback.progress((int) (downloaded * 100
									/ downloadSize),
									R.string.adv_img_to_vector_progress_download,
									downloaded / 1024, downloadSize / 1024);
						}
					});
					resp.getEntity().writeTo(stream);
					stream.close();
					// remove the finished task from the server
					HttpDelete delete = new HttpDelete(deleteUri);
					HttpResponse delResp = client.execute(delete);
					// The delete status is read but not checked; only an exception from the delete
					// request fails the download.
					delResp.getStatusLine().getStatusCode();
					// the delete status is ignored, continue in any case
					ConvertResult convResult = new ConvertResult();
					convResult.file = svgFile;
					convResult.resultCode = ConvertResult.OK;
					callback.done(convResult, 0);
					// Set only after done returns, so an exception from the delete request or from
					// done leads the finally block to remove the file.
					downloaded = true;
				} catch (InterruptedIOException ex) {
					ConvertResult convResult = new ConvertResult();
					convResult.resultCode = ConvertResult.CANCELED;
					callback.cancel(convResult, R.string.adv_img_to_vector_canceled);
				} catch (Exception ex) {
					ConvertResult convResult = new ConvertResult();
					convResult.resultCode = ConvertResult.DOWNLOADERROR;
					callback.cancel(convResult, R.string.adv_img_to_vector_error_download);
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception ex) {
						}
					}
					// Ends the conversion on every path, so startConvertion accepts new requests
					// again.
					canceled = false;
					inProgress = false;
					// remove download file if error
					if (svgFile != null && !downloaded) {
						svgFile.delete();
					}
				}
			}
		}, "img-to-vector-3");
		t3.start();
	}

	/**
	 * Every call comes from a worker thread, except the INPROGRESS cancel, which runs on the
	 * thread that called startConvertion. resId names a string resource; details are its format
	 * arguments.
	 */
	public static interface ConvertCallback {
		public void progress(int percent, int resId, Object... details);
		public void done(ConvertResult result, int resId, Object... details);
		public void cancel(ConvertResult result, int resId, Object... details);
		public void confirm(Runnable okRunnable, Runnable cancelRunnable, int resId, Object... details);
	}

	/**
	 * resultCode holds one of the constants below; file is set only together with OK.
	 */
	public static class ConvertResult {
		public static int OK = 0;
		public static int CANCELED = -2;
		public static int INPROGRESS = -1;
		public static int NOCONNECTION = 1;
		public static int UPLOADERROR = 2;
		public static int UPLOADBIGFILEERROR = 3;
		public static int DOWNLOADERROR = 4;
		public int resultCode;
		public File file;
	}
}
