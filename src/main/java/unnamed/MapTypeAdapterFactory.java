/*
 * Creates Gson adapters for any Map type from the adapters for its key and value types and a
 * constructor for the concrete map class. Writing produces a JSON object whose names are the keys
 * as strings. When complexMapKeySerialization is set and at least one key serializes to an array
 * or object, it instead writes an array of [key, value] pairs. Reading accepts either shape, so
 * output from both modes reads back.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Streams;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MapTypeAdapterFactory
  implements TypeAdapterFactory
{
  private final ConstructorConstructor constructorConstructor;
  final boolean complexMapKeySerialization;

  public MapTypeAdapterFactory(ConstructorConstructor constructorConstructor, boolean complexMapKeySerialization)
  {
    this.constructorConstructor = constructorConstructor;
    this.complexMapKeySerialization = complexMapKeySerialization;
  }

  public final <T> TypeAdapter<T> create( Gson gson, TypeToken<T> type )
  {
    MapTypeAdapter adapter;
    Type mapType = type.getType();
    Class rawType = type.getRawType();
    // Non-Map types get null so that Gson moves on to other factories.
    if ( !Map.class.isAssignableFrom( rawType ) )
    {
      adapter = null;
    }
    else
    {
      // This resolves the generic key and value types; for example, Map<String, Integer> gives
      // [String, Integer].
      Type[] types = $Gson$Types.getMapKeyAndValueTypes( mapType, $Gson$Types.getRawType( mapType ) );
      Type keyType = types[0];

      // Boolean keys use the BOOLEAN_AS_STRING adapter so that an object name such as "true" can
      // be read back as a Boolean key.
      TypeAdapter keyAdapter = ( keyType == Boolean.TYPE || keyType == Boolean.class ) ? TypeAdapters.BOOLEAN_AS_STRING : gson.getAdapter( TypeToken.get( keyType ) );
      TypeAdapter valueAdapter = gson.getAdapter( TypeToken.get( types[1] ) );
      // Supplies a new instance of the requested map class for each read.
      ObjectConstructor constructor = this.constructorConstructor.get( type );
      adapter = new MapTypeAdapter( gson, types[0], keyAdapter, types[1], valueAdapter, constructor );

    }
    return adapter;
  }

  final class MapTypeAdapter<K, V> extends TypeAdapter
  {
    private final TypeAdapter keyTypeAdapter;
    private final TypeAdapter valueTypeAdapter;
    private final ObjectConstructor<? extends Map<K, V>> constructor;

    public MapTypeAdapter( Gson gson, Type keyType, TypeAdapter<K> keyAdapter, Type valueType, TypeAdapter<V> valueAdapter, ObjectConstructor<? extends Map<K, V>> constructor )
    {
      super();
      this.keyTypeAdapter = new TypeAdapterWrapper( gson, keyAdapter, keyType );

      this.valueTypeAdapter = new TypeAdapterWrapper( gson, valueAdapter, valueType );
      this.constructor = constructor;
    }

    /**
     * Reads both shapes that write produces: an object of named entries, or an array of
     * [key, value] pairs.
     */
    @Override
    public Object read(JsonReader in) throws IOException {
      if(in.peek() == JsonToken.NULL){
        in.nextNull();
        return null;
      }
      Map map = constructor.construct();
      // In the array form each entry is itself a two-element array of key and value.
      if(in.peek() == JsonToken.BEGIN_ARRAY){
        in.beginArray();
        while(in.hasNext()){
          in.beginArray();
          Object key = keyTypeAdapter.read(in);
          // put replaces earlier entries, so when a key appears twice the later value wins.
          map.put(key, valueTypeAdapter.read(in));
          in.endArray();
        }
        in.endArray();
      }
      else{
        in.beginObject();
        while(in.hasNext()){
          // Object names are always strings, so each name is wrapped as a string primitive and run
          // through the key adapter; for an Integer key the name "1" becomes 1.
          Object key = keyTypeAdapter.fromJsonTree(new JsonPrimitive(in.nextName()));
          map.put(key, valueTypeAdapter.read(in));
        }
        in.endObject();
      }
      return map;
    }

    @Override
    public void write(JsonWriter out, Object object) throws IOException {
      Map map = (Map) object;
      if(map==null)
        out.nullValue();
      else if(!MapTypeAdapterFactory.this.complexMapKeySerialization){
        out.beginObject();
        for(Object o : map.entrySet()){
          Map.Entry entry = (Map.Entry) o;
          out.name(String.valueOf(entry.getKey()));
          valueTypeAdapter.write(out, entry.getValue());

        }
        out.endObject();
      }
      else{
        // All keys are converted to trees before anything is written, because the output shape
        // depends on whether any key is complex. Values are kept in a parallel list at the same
        // index.
        List keys = new ArrayList(map.size());
        List values = new ArrayList(map.size());
        boolean hasComplexKey = false;
        for(Object o : map.entrySet()){
          Map.Entry entry = (Map.Entry) o;
          JsonElement keyElement = keyTypeAdapter.toJsonTree(entry.getKey());
          keys.add(keyElement);
          values.add(entry.getValue());
          // Non-short-circuit ORs accumulate the flag, so a single key that is an array or an
          // object switches the whole map to the array form.
          hasComplexKey = hasComplexKey |keyElement.isJsonArray() | keyElement.isJsonObject();
        }
        if(hasComplexKey){
          // For example, one key that serializes to [1,2] with the value "a" is written as
          // [[[1,2],"a"]].
          out.beginArray();
          for(int i = 0; i < keys.size(); i++){
            out.beginArray();
            Streams.write((JsonElement) keys.get(i), out);
            valueTypeAdapter.write(out, values.get(i));
            out.endArray();
          }
          out.endArray();
        }
        else{
          out.beginObject();
          String s;
          for(int i = 0; i < keys.size(); i++){
            JsonElement keyElement = (JsonElement) keys.get(i);
            // Primitive keys are turned back into plain names; an Integer key 5 gives "5" and
            // false gives "false".
            if(keyElement.isJsonPrimitive()){
              JsonPrimitive primitive = keyElement.getAsJsonPrimitive();
              if(primitive.isNumber()){
                s = String.valueOf(primitive.getAsNumber());
              }
              else if(primitive.isBoolean()){
                s = Boolean.toString(primitive.getAsBoolean());
              }
              else if(primitive.isString()){
                s = primitive.getAsString();
              }
              else
                throw new AssertionError();
            }
            else if(keyElement.isJsonNull()){
              // A key whose tree is JSON null is written under the name "null".
              s = "null";
            }
            else
              throw new AssertionError();
            out.name(s);
            valueTypeAdapter.write(out,values.get(i));
          }
          out.endObject();
        }
      }
    }
  }
}
