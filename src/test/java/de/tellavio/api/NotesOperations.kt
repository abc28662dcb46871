/*
 * Hand-written Apollo 2 operations used by the API tests: a Notes query that returns the stored
 * notes and the caller, and an AddNote mutation that sends one text and gets an Int back.
 * NotesOperation holds what both share: the minified document, the name, the variables, the
 * response mapper, and the parse and request-body plumbing, which it passes to Apollo's helpers.
 * Each subclass supplies its GraphQL text, its name, its variables and a mapper that builds its
 * Data from the response. The marshaller of each Data writes the same fields back for Apollo.
 */
package de.tellavio.api

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/** What Apollo 2's codegen writes for every operation, once for the two below. */
abstract class NotesOperation<D : Operation.Data, V : Operation.Variables>(
    document: String, private val name: OperationName, private val variables: V, private val mapper: ResponseFieldMapper<D>
) : Operation<D, D, V> {
    /**
     * Minified once at construction; queryDocument and operationId both use this minified text.
     */
    private val document = QueryDocumentMinifier.minify(document)
    override fun queryDocument() = document
    override fun variables() = variables
    override fun responseFieldMapper() = mapper
    override fun wrapData(data: D?) = data
    override fun name() = name
    /**
     * The id is the minified document's String.hashCode written as decimal text, so equal
     * documents share one id.
     */
    override fun operationId() = document.hashCode().toString()
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters) =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    /**
     * The ByteString overloads copy into an okio Buffer, and the one-argument forms use
     * ScalarTypeAdapters.DEFAULT, so all four parse paths end in SimpleOperationResponseParser.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters) = parse(Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: BufferedSource) = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString) = parse(byteString, ScalarTypeAdapters.DEFAULT)
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters) =
        OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    /**
     * With no flags given, the body includes the query document and no auto-persisted-query hash.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters) = composeRequestBody(false, true, scalarTypeAdapters)
    override fun composeRequestBody() = composeRequestBody(ScalarTypeAdapters.DEFAULT)
}

/**
 * The mapper applies !! to both fields, so parsing fails when a response lacks notes or caller;
 * null entries inside notes are dropped instead.
 */
class NotesQuery : NotesOperation<NotesQuery.Data, Operation.Variables>("query Notes { notes caller }", NAME, Operation.EMPTY_VARIABLES,
    ResponseFieldMapper { reader -> Data(reader.readList<String>(NOTES) { it.readString() }!!.filterNotNull(), reader.readString(CALLER)!!) }),
    Query<NotesQuery.Data, NotesQuery.Data, Operation.Variables> {

    data class Data(val notes: List<String>, val caller: String) : Operation.Data {
        override fun marshaller() = ResponseFieldMarshaller { writer ->
            writer.writeList(NOTES, notes) { items, item -> items?.forEach { item.writeString(it) } }
            writer.writeString(CALLER, caller)
        }
    }

    companion object {
        val NAME = object : OperationName { override fun name() = "Notes" }
        /**
         * Both fields are marked non-nullable (the false) and carry no arguments or conditions.
         */
        val NOTES = ResponseField.forList("notes", "notes", null, false, emptyList())
        val CALLER = ResponseField.forString("caller", "caller", null, false, emptyList())
    }
}

class AddNoteMutation(text: String) : NotesOperation<AddNoteMutation.Data, AddNoteMutation.Variables>(
    "mutation AddNote(\$text: String!) { addNote(text: \$text) }", NAME, Variables(text),
    ResponseFieldMapper { reader -> Data(reader.readInt(ADD_NOTE)!!) }),
    Mutation<AddNoteMutation.Data, AddNoteMutation.Data, AddNoteMutation.Variables> {

    // Variables exposes text in two forms: valueMap for Apollo's map of values and the marshaller
    // for the request body; both must use the name "text" that the document declares.
    class Variables(val text: String) : Operation.Variables() {
        override fun valueMap() = mapOf("text" to text)
        override fun marshaller() = InputFieldMarshaller { it.writeString("text", text) }
    }

    data class Data(val addNote: Int) : Operation.Data {
        override fun marshaller() = ResponseFieldMarshaller { it.writeInt(ADD_NOTE, addNote) }
    }

    companion object {
        val NAME = object : OperationName { override fun name() = "AddNote" }
        /**
         * The argument map ties addNote's text argument to the operation variable named text, in
         * the form Apollo uses for variable references.
         */
        val ADD_NOTE = ResponseField.forInt("addNote", "addNote",
            mapOf("text" to mapOf("kind" to "Variable", "variableName" to "text")), false, emptyList())
    }
}
