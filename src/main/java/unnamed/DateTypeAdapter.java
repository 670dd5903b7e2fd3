/*
 * Converts java.util.Date to and from JSON strings in the medium date-time style of the US locale.
 * FACTORY hands out a new instance for the raw type Date only. Both read and write lock on the
 * instance because they share a single DateFormat, and DateFormat objects are not safe for
 * concurrent use.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTypeAdapter extends TypeAdapter
{
  public final void write( JsonWriter out, Object value )
    throws java.io.IOException
  {
    writeDate( out, (Date) value );
  }

  /**
   * Reads back the text that writeDate wrote; synchronized for the same shared DateFormat.
   */
  public final synchronized Object read( JsonReader in )
    throws java.io.IOException
  {
    // A JSON null is consumed and returned as a Java null rather than passed to the parser.
    if ( in.peek() == JsonToken.NULL )
    {
      in.nextNull();
      return null;
    }
    try
    {
      return this.dateFormat.parse( in.nextString() );
    }
    catch ( ParseException e )
    {
      // A ParseException is wrapped so that callers only see the IOException that the TypeAdapter
      // contract declares.
      throw new java.io.IOException( e );
    }
  }

  public static final TypeAdapterFactory FACTORY;
  private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);

  static {
  FACTORY = new TypeAdapterFactory() {

    public final <T> TypeAdapter<T> create( Gson gson, TypeToken<T> typeToken ) {
      // Returning null for any other type lets Gson try the next registered factory.
      return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
    }
    };
  }

  public DateTypeAdapter(  )
  {
    super(  );
    DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM);
    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  private synchronized void writeDate( JsonWriter out, Date value )
    throws java.io.IOException
  {
    // A null Date is written as JSON null, which read maps back to null.
    if ( value == null )
    {
      out.nullValue();
    }
    else
    {
      out.value( this.dateFormat.format( value ) );
    }
  }

}
