/*
 * Keeps one Volley RequestQueue for the whole process. The queue is built lazily from the
 * application context, and callers reach it through a double-checked singleton.
 */
package calratro.com.getTest

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VoleyRequest(context: Context) {
    val requestQueue: RequestQueue by lazy {
        // Building the queue from applicationContext means it does not hold on to the Activity
        // passed in.
        Volley.newRequestQueue(context.applicationContext)

    }
    fun <T> addToRequestQueue(req:Request<T>){
        requestQueue.add(req)
    }
    companion object {
        @Volatile private var sharedInstance:VoleyRequest?=null
        fun getInstance(context:Context): VoleyRequest{
            // The fast path reads the @Volatile field without locking. The second check inside
            // synchronized makes two racing callers still create only one instance.
            return sharedInstance?: synchronized(this){
                sharedInstance ?: VoleyRequest(context).also {
                    sharedInstance = it
                }
            }
        }
    }
}
