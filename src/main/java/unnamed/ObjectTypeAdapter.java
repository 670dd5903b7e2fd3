/*
 * Serves the declared type Object in Gson. write looks up the adapter for the value's runtime
 * class and delegates to it. read cannot know a class, so it returns the parsed JsonElement tree.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ObjectTypeAdapter extends TypeAdapter<Object>
{
  public static final TypeAdapterFactory FACTORY;

  static {
  FACTORY = new TypeAdapterFactory() {

    public final <T> TypeAdapter<T> create( Gson gson, TypeToken<T> typeToken ) {
      return typeToken.getRawType() == Object.class ? (TypeAdapter<T>) new ObjectTypeAdapter( gson ) : null;
    }
  };
  }

  private final Gson gson;

  /**
   * The constructor is private, so instances only come from FACTORY.
   */
  private ObjectTypeAdapter( Gson gson )
  {
    this.gson = gson;
  }

  /**
   * The runtime class is not known when reading, so the value comes back as a JSON tree.
   */
  public final Object read( JsonReader in )
    throws IOException
  {
    return Streams.parse( in );
  }

  public final void write( JsonWriter out, Object value )
    throws IOException
  {
    if ( value == null )
    {
      out.nullValue();
    }
    else
    {
      // The lookup uses the runtime class; an Integer held in an Object field is written by Gson's
      // integer adapter.
      TypeAdapter typeAdapter = this.gson.getAdapter( value.getClass() );
      // A value whose runtime class is plain Object maps back to this adapter. Writing an empty
      // object here keeps write from calling itself without end.
      if ( ( typeAdapter instanceof ObjectTypeAdapter ) )
      {
        out.beginObject();
        out.endObject();
      }
      else
      {
        typeAdapter.write( out, value );
      }
    }
  }
}
