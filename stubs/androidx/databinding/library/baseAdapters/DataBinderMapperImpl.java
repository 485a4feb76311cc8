// Stand-in for androidx.databinding:databinding-adapters' generated mapper (the data-binding runtime, which no registry here serves): the base adapters module has no layouts and no dependencies.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/**
 * The mapper of the data-binding base adapters module.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
