package unnamed;

import com.startapp.android.publish.e.a$b;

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
    Type mapType = type.type;
    Class rawType = type.rawType;
    // Non-Map types yield null so that other factories can handle them.
    if ( !Map.class.isAssignableFrom( rawType ) )
    {
      adapter = null;
    }
    else
    {
      Type[] types = GsonTypes.getMapKeyAndValueTypes( mapType, GsonTypes.getRawType( mapType ) );
      Type keyType = types[0];

      // Boolean keys, primitive or boxed, take a fixed adapter instead of one looked up from gson.
      TypeAdapter keyAdapter = ( keyType == Boolean.TYPE || keyType == Boolean.class ) ? TypeAdapters.c : gson.getAdapter( TypeToken.get( keyType ) );
      TypeAdapter valueAdapter = gson.getAdapter( TypeToken.get( types[1] ) );
      ObjectConstructor constructor = this.constructorConstructor.get( type );
      adapter = new MapTypeAdapter( gson, types[0], keyAdapter, types[1], valueAdapter, constructor );

    }
    return adapter;
  }

  final class MapTypeAdapter<K, V> extends TypeAdapter
  {
    private final TypeAdapter<K> keyTypeAdapter;
    private final TypeAdapter<V> valueTypeAdapter;

    public MapTypeAdapter( Gson gson, Type keyType, TypeAdapter<K> keyAdapter, Type valueType, TypeAdapter<V> valueAdapter, ObjectConstructor<? extends Map<K, V>> constructor )
    {
      super();
      this.keyTypeAdapter = new TypeAdapterWrapper( gson, keyAdapter, keyType );

      this.valueTypeAdapter = new TypeAdapterWrapper( gson, valueAdapter, valueType );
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
        // Keys and values go into parallel lists so that index i pairs them after one pass over
        // the entry set.
        List keys = new ArrayList(map.size());
        List values = new ArrayList(map.size());
        boolean hasComplexKey = false;
        for(Object o : map.entrySet()){
          Map.Entry entry = (Map.Entry) o;
          JsonElement keyElement = keyTypeAdapter.toJsonTree(entry.getKey());
          keys.add(keyElement);
          values.add(entry.getValue());
          // A single key that serializes to an array or object switches the whole map to the
          // array-of-pairs form.
          hasComplexKey = hasComplexKey |keyElement.isJsonArray() | keyElement.isJsonObject();
        }
        if(hasComplexKey){
          // Output shape: [[key, value], [key, value], ...], with keys written as full JSON trees.
          out.beginArray();
          for(int i = 0; i < keys.size(); i++){
            out.beginArray();
            a$b.write((JsonElement) keys.get(i), out);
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
            // Primitive keys become property names as text, e.g. 3 -> "3", true -> "true", "a" ->
            // "a".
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
