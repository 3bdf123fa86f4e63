package androidx.databinding;

/**
 * The mapper DataBindingUtil creates: it merges the app's own mapper, which in turn collects the
 * mappers of every module the app is built from.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.lorlarel.DataBinderMapperImpl());
  }
}
