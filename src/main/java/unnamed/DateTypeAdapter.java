package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats Date values as JSON strings; each factory call creates a new adapter with its own
 * formatter.
 */
public final class DateTypeAdapter extends TypeAdapter
{
  public final void write( JsonWriter out, Object value )
    throws java.io.IOException
  {
    writeDate( out, (Date) value );
  }

  public static final TypeAdapterFactory FACTORY;
  private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);

  static {
  FACTORY = new TypeAdapterFactory() {

    public final <T> TypeAdapter<T> create( Gson gson, TypeToken<T> typeToken ) {
      // Matches only the exact Date class, so subclasses of Date get no adapter from this factory.
      return typeToken.rawType == Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
    }
    };
  }

  public DateTypeAdapter(  )
  {
    super(  );
    DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM);
    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Synchronized because the shared DateFormat instance keeps mutable state while formatting.
   */
  private synchronized void writeDate( JsonWriter out, Date value )
    throws java.io.IOException
  {
    if ( value == null )
    {
      out.nullValue();
    }
    else
    {
      // US-locale medium date and time style, independent of the device locale.
      out.value( this.dateFormat.format( value ) );
    }
  }

}
