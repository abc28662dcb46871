/*
 * Tests TellavioGraphQLAPI against a local GraphQLBackend. The backend's URL is written into the
 * graphQLEndpointURL setting, which wins over the resource default, before the API is built. The
 * result helper turns the asynchronous callback into a plain value and also checks that the
 * callback ran on the main thread. Judging by the asserts, the backend echoes the bearer token as
 * the caller, keeps notes between calls and answers 401 when the token is empty.
 */
package de.tellavio.api

import android.os.Looper
import backend.GraphQLBackend
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.apollographql.apollo.exception.ApolloHttpException
import de.vmapit.gba.GbaApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TellavioGraphQLAPITest {
    private val backend = GraphQLBackend()
    private val app = (RuntimeEnvironment.getApplication() as GbaApplication).apply {
        // commit writes synchronously, so the endpoint is in the settings before the API is
        // constructed below.
        getSettings().edit().putString("graphQLEndpointURL", backend.url()).commit()
    }
    private val api = TellavioGraphQLAPI(app)

    @After
    fun stop() = backend.close()

    /** Waits for the callback (on main, else "not on main"), running what is posted to the main thread meanwhile. */
    private fun <T> result(call: (ApolloCall.Callback<T>) -> Unit): Any {
        var result: Any? = null
        call(object : ApolloCall.Callback<T>() {
            override fun onResponse(response: Response<T>) {
                result = if (Looper.myLooper() == Looper.getMainLooper()) response.data else "not on main"
            }
            override fun onFailure(e: ApolloException) {
                result = if (Looper.myLooper() == Looper.getMainLooper()) e else "not on main"
            }
        })
        // The main looper is idled in a loop because Robolectric runs work posted to the main
        // thread only when idled; if no answer comes within 10 s, the !! below throws.
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    @Test
    fun queryIsAnsweredOnTheMainThreadWithTheBearerToken() {
        assertEquals(NotesQuery.Data(emptyList(), "jwt-1"), result { api.executeQuery("jwt-1", NotesQuery(), it) })
    }

    @Test
    fun mutationChangesWhatTheNextQueryReturns() {
        // The mutation returns 1 for the first note, and the next query, sent with a different
        // token, sees that note and reports jwt-2 as the caller.
        assertEquals(AddNoteMutation.Data(1), result { api.executeMutation("jwt-1", AddNoteMutation("Einkaufen"), it) })
        assertEquals(NotesQuery.Data(listOf("Einkaufen"), "jwt-2"), result { api.executeQuery("jwt-2", NotesQuery(), it) })
    }

    @Test
    fun withoutTokenOrServerTheFailureIsReported() {
        val unauthorized = result { api.executeQuery("", NotesQuery(), it) }
        assertEquals(401, (unauthorized as ApolloHttpException).code())
        // After the backend is closed the request cannot connect, and that failure must reach
        // onFailure as an ApolloException.
        backend.close()
        assertTrue(result { api.executeMutation("jwt-1", AddNoteMutation("x"), it) } is ApolloException)
    }
}
