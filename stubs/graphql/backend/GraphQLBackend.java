/*
 * Stand-in for the app's GraphQL backend, which can't be had here; compiled with the tests only.
 * A JDK HTTP server on 127.0.0.1 (a free port) that executes each POSTed operation with graphql-java
 * against a small schema of its own over in-memory notes. A request without a real bearer token
 * gets HTTP 401; the query's field "caller" answers with the token that was checked.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphQLBackend implements AutoCloseable {
	static final String SCHEMA = "type Query { notes: [String!]! caller: String! } type Mutation { addNote(text: String!): Int! }";
	private final List<String> notes = new CopyOnWriteArrayList<>();
	private final Gson gson = new Gson();
	private final GraphQL graphQL;
	private final HttpServer server;

	public GraphQLBackend() throws IOException {
		RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
				.type("Query", t -> t.dataFetcher("notes", e -> notes).dataFetcher("caller", e -> e.getGraphQlContext().get("token")))
				.type("Mutation", t -> t.dataFetcher("addNote", e -> {
					notes.add(e.getArgument("text"));
					return notes.size();
				}))
				.build();
		graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(SCHEMA), wiring)).build();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/graphql", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/graphql";
	}

	@SuppressWarnings("unchecked")
	private void handle(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
		if (token.isEmpty() || token.equals("null")) {
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		Map<String, Object> request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
		Map<String, Object> variables = (Map<String, Object>) request.get("variables");
		ExecutionInput input = ExecutionInput.newExecutionInput((String) request.get("query"))
				.operationName((String) request.get("operationName"))
				.variables(variables == null ? Map.of() : variables)
				.graphQLContext(Map.of("token", token))
				.build();
		byte[] body = gson.toJson(graphQL.execute(input).toSpecification()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
