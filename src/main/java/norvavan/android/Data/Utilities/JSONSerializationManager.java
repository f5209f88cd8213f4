/*
 * Converts objects to and from JSON with Gson using one date pattern, and packs JSON into a gzip
 * payload whose decompressed content is a four-byte length followed by the JSON text.
 * SerializeAndGZipObject writes the JSON to a temp file in the cache directory, then compresses
 * the length prefix and the file bytes. DeserializeAndUnGZipObjectPreProcessing reverses that by
 * skipping the prefix and returning the rest as text, which the DeserializeAndUnGZipObject
 * overloads hand to Gson. Every method except DeserializeObjectFromJSON is synchronized on the
 * class, so one call at a time uses the shared temp file.
 */
package norvavan.android.Data.Utilities;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import selratia.android.App;

public class JSONSerializationManager {

	/**
	 * Returns everything after the four prefix bytes, decoded with the platform default charset,
	 * the same one FileWriter uses when serializing.
	 */
	public static synchronized  String DeserializeAndUnGZipObjectPreProcessing(byte[] gzipBuf) throws IOException {
		final int BUFFER = 32768;
		ByteArrayInputStream bais = new ByteArrayInputStream(gzipBuf);
		GZIPInputStream gis = new GZIPInputStream(bais, BUFFER);
		byte[] data = new byte[BUFFER];
		// the first 4 bytes hold the length of the uncompressed content
		gis.read(data, 0, 4);

		int size = BitConverter.getLenghtBytes(data);
		// the declared length is only a sizing hint; the buffer grows as needed
		int capacity = (size < 0) ? 0 : java.lang.Math.min(size, gzipBuf.length);

		// For example, a declared length of 1,000,000 with a 5,000-byte input starts the buffer at
		// 5,000 bytes; a negative length starts it at zero.
		ByteArrayOutputStream sb = new ByteArrayOutputStream(capacity);
		int count;
		while ((count = gis.read(data)) != -1) {
			sb.write(data, 0, count);
		}

		gis.close();
		bais.close();

		return sb.toString();
	}
	
	public static synchronized String SerializeObject(Object source,
			ExclusionStrategy exclusionStrategy) {
		String jsonResult;
		GsonBuilder builder = new GsonBuilder();
		// Dates are written without zone or milliseconds, in the same pattern the readers parse.
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		if (exclusionStrategy != null)
			builder.addSerializationExclusionStrategy(exclusionStrategy);
		jsonResult = builder.create().toJson(source);
		return jsonResult;
	}

	public static synchronized <T> T DeserializeAndUnGZipObject(
			byte[] jsonResult, Class<T> valueType) throws IOException {

		// Among the gzip readers, only this overload returns null for a null payload.
		if (jsonResult == null)
			return null;

		Object obj;
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		obj = builder.create().fromJson(
				DeserializeAndUnGZipObjectPreProcessing(jsonResult), valueType);
		return (T) obj;

	}

	public static synchronized <T> T DeserializeAndUnGZipObject(
			byte[] jsonResult, Type valueType) throws IOException {

		Object obj;
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		obj = builder.create().fromJson(
				DeserializeAndUnGZipObjectPreProcessing(jsonResult), valueType);
		return (T) obj;

	}

	public static synchronized <T> T DeserializeAndUnGZipObject(
			byte[] jsonResult, Type valueType,
			ExclusionStrategy exclusionStrategy) throws IOException {

		Object obj;
		GsonBuilder builder = new GsonBuilder();
		// Here the strategy filters fields while reading, unlike SerializeObject and
		// SerializeAndGZipObject, which filter while writing.
		if (exclusionStrategy != null)
			builder.addDeserializationExclusionStrategy(exclusionStrategy);
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		obj = builder.create().fromJson(
				DeserializeAndUnGZipObjectPreProcessing(jsonResult), valueType);
		return (T) obj;
	}

	public static synchronized byte[] SerializeAndGZipObject(Object source, ExclusionStrategy exclusionStrategy) throws IOException{
		Gson gson;
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		if(exclusionStrategy != null)
			builder.addSerializationExclusionStrategy(exclusionStrategy);
		
		// A fixed name, so each call overwrites the previous temp file; the class lock keeps two
		// calls from writing it at once.
		File temp = new File(App.getAppContext().getCacheDir(), "temp.json");
		Writer writer = new FileWriter(temp);
		try {
		gson = builder.create();
		gson.toJson(source, writer);
		} finally {
		writer.close();
		}
		
		InputStream fis = new FileInputStream(temp);
		byte[] serialized;
		final int BUFFER = 32768;
		
		int count;
		byte data[] = new byte[BUFFER];
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	
		try {
    	GZIPOutputStream bdestgzip = new GZIPOutputStream(baos);
		try {
    	// length prefix of the uncompressed JSON
    	bdestgzip.write(BitConverter.getLengthBytes((int) temp.length()));
		
			
	    while ((count = fis.read(data, 0, BUFFER)) >= 0) {
	    	bdestgzip.write(data, 0, count);
	    }
	      

		} finally {
	    bdestgzip.close();
		}
		} finally {
		fis.close();
		}
		// Taken only after the gzip stream is closed, because closing writes the gzip trailer into
		// baos.
		serialized = baos.toByteArray();
		baos.close();
			
		return serialized;
	}
	
	/**
	 * Not synchronized and, unlike the gzip readers, returns null on any parse or mapping failure
	 * instead of throwing.
	 */
	public static <T> Object DeserializeObjectFromJSON(String jsonResult, Class<T> valueType) {
		Object obj;

		try {
			GsonBuilder builder = new GsonBuilder();
			builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			obj = builder.create().fromJson(jsonResult, valueType);
		} catch (Exception e) {
			obj = null;
		}

		return obj;
	}
}
