package de.tellavio.api

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.exception.ApolloException
import de.vmapit.gba.GbaApplication
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Simple and dumb wrapper class around ApolloClient to support the usage with queries and mutations
 * by easy to understand callback functions and keeping the thread control internally
 *
 * @property jwt the JWT used as Authentication header in every request
 * @property resultContext CoroutineContext for returning the result
 * @property processContext CoroutineContext for executing the query / mutation
 * @property apolloClient ApolloClient itself
 */
class TellavioGraphQLAPI(application: GbaApplication) {
    /**
     * Requests run on IO and results and failures are returned on Main.
     */
    private val processContext: CoroutineContext = Dispatchers.IO
    private val resultContext: CoroutineContext = Dispatchers.Main
    private var jwt:String? = null
    lateinit var apolloClient:ApolloClient

    init {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor {
            chain ->
                val original = chain.request()
                // The header is built from the jwt field when the request is sent, not when the
                // client is created. If no jwt has been set, toString gives "null", so the header
                // becomes "Bearer null".
                chain.proceed(original.newBuilder().addHeader("Authorization", "Bearer " + jwt.toString()).build())
        }
        val okHttpClient = builder.build()

        apolloClient = ApolloClient.builder()
                .serverUrl(application.getGraphQLEndpointURL())
                .okHttpClient(okHttpClient)
                .build()
    }

    /**
     * Query the backend
     *
     * @param jwt the JWT used as Authentication header in every request
     * @param query Apollo Query you want to execute
     * @param callback Callback to be called after completion
     */
    fun<D: Operation.Data, T, V: Operation.Variables> executeQuery(jwt:String, query: Query<D,T,V>, callback: ApolloCall.Callback<T>) {
        // The token is held in one shared field that the interceptor reads. A later call can
        // replace it before an earlier request is sent.
        this.jwt = jwt
        var result:Response<T>? = null

        // Each call creates a fresh scope on the IO dispatcher, so the network wait stays off the
        // main thread.
        val tellavioQueryCallScope = CoroutineScope(processContext)
        tellavioQueryCallScope.launch {
            try {
                result =  apolloClient.query(query).await()
            }
            catch (e: ApolloException) {
                withContext(resultContext) {
                    callback.onFailure(e)
                }
                return@launch
            }
            // On success the response is passed to onResponse on the main thread. result is
            // certain to be set here, because a failure has already returned.
            withContext(resultContext) {
                callback.onResponse(result!!)
            }
        }
    }

    /**
     * Mutate the backend
     *
     * @param jwt the JWT used as Authentication header in every request
     * @param mutation Apollo Mutation you want to execute
     * @param callback Callback to be called after completion
     */
    fun<D: Operation.Data, T, V: Operation.Variables> executeMutation(jwt:String, mutation: Mutation<D,T,V>, callback: ApolloCall.Callback<T>) {
        this.jwt = jwt
        var result:Response<T>? = null

        val tellavioMutationCallScope = CoroutineScope(processContext)
        tellavioMutationCallScope.launch {
            try {
                result =  apolloClient.mutate(mutation).await()
            }
            catch (e: ApolloException) {
                withContext(resultContext) {
                    callback.onFailure(e)
                }
                return@launch
            }
            withContext(resultContext ) {
                callback.onResponse(result!!)
            }
        }
    }

}
