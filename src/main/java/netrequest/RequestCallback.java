/*
 * Bridges OkHttp callbacks to the main thread. onFailure and onResponse record the outcome in this
 * object's fields and then post the object itself to a main-looper Handler, where run dispatches
 * on the recorded state. After an error or a success, the state returns to ready and isProcessing
 * clears, so the same callback can be reused. onStart runs only when run is invoked while the
 * state is ready.
 */
package netrequest;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * @Description 网络请求回调(所有回调都在主线程完成,用于分离回调(收到返回数据)与计算),否则需要自己切换线程
 * 
 */
public abstract class RequestCallback implements Runnable, Callback {
	private final static int STATE_ON_READY = -1;
	private final static int STATE_ON_ERROR = 1;
	private final static int STATE_ON_SUCCESS = 2;

	/**
	 * Created lazily, once, by getDelivery, and bound to the main looper.
	 */
	private static Handler delivery;// 不为空时,就可以使用这个成员,即已经有主线程引用

	private boolean isProcessing = false;
	private int state = STATE_ON_READY;

	private String result;
	private Exception e;

	private static Handler getDelivery() {
		if (delivery == null) {
			synchronized (RequestCallback.class) {
				if (delivery == null) {
					delivery = new Handler(Looper.getMainLooper());
				}
			}
		}
		return delivery;
	}

	/**
	 * In the ready state this marks the request as processing and calls onStart. Otherwise it
	 * delivers the stored exception or body, then clears it and resets the state.
	 */
	@Override
	public void run() {
		switch (state) {
		case STATE_ON_READY:
			isProcessing = true;
			onStart();
			break;
		case STATE_ON_ERROR:
			onError(e);
			e = null;
			state = STATE_ON_READY;
			isProcessing = false;
			break;
		case STATE_ON_SUCCESS:
			onSuccess(result);
			result = null;
			state = STATE_ON_READY;
			isProcessing = false;
			break;
		}
	}

	public boolean isProcessing() {
		return isProcessing;
	}

	@Override
	public void onFailure(Request request, IOException e) {
		state = STATE_ON_ERROR;
		this.e = e;
		getDelivery().post(this);
	}

	@Override
	public void onResponse(Response response) throws IOException {
		// Codes 400 through 599 count as errors, with the body text as the exception message. For
		// example, 404 goes to onError and 304 goes to onSuccess. The body is read here, on
		// OkHttp's thread, before the result is posted.
		if (HttpURLConnection.HTTP_BAD_REQUEST <= response.code()
				&& response.code() <= 599) {
			state = STATE_ON_ERROR;
			e = new RuntimeException(response.body().string());
			System.err.println("------------------------response code = "
					+ response.code());
		}else{
			state = STATE_ON_SUCCESS;
			result = response.body().string();
		}
		getDelivery().post(this);
	}

	public abstract void onStart();

	public abstract void onError(Exception e);

	public abstract void onSuccess(String content);
}
