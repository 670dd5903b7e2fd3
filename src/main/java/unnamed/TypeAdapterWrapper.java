/*
 * A Gson adapter that passes reads to the delegate and chooses the writing adapter for each value
 * at run time. It holds the Gson instance so it can look up the adapter for the value's own class.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads with the adapter of the declared type. Writes a value whose declared type is a plain
 * class or a type variable with the adapter of the value's own class, so a subclass keeps its
 * fields.
 */
public final class TypeAdapterWrapper<T> extends TypeAdapter<T>
{
  private final Gson gson;
  private final TypeAdapter<T> delegate;
  private final Type type;

  public TypeAdapterWrapper( Gson gson, TypeAdapter<T> delegate, Type type )
  {
    this.gson = gson;
    this.delegate = delegate;
    this.type = type;
  }

  @Override
  public T read( JsonReader in ) throws IOException
  {
    return delegate.read( in );
  }

  @Override
  public void write( JsonWriter out, T value ) throws IOException
  {
    TypeAdapter adapter = delegate;
    // A field declared as Animal that holds a Dog is written with Dog's adapter. A List<Dog> field
    // is a parameterized type, so it keeps the delegate, and null always goes to the delegate.
    if ( value != null && value.getClass() != type && ( type instanceof Class || type instanceof TypeVariable ) )
    {
      adapter = gson.getAdapter( value.getClass() );
    }
    adapter.write( out, value );
  }
}
