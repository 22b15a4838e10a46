/*
 * Maps a view type to a new tree builder; the mutable and sorted hierarchy types share one builder
 * class, and any unmatched type, including null, yields null.
 */
package net.dalnovan.ims.client.common.eplistview.builder;

import net.dalnovan.ims.client.common.eplistview.model.ViewModel;

public abstract class AbstractViewModelBuilder implements ViewModelBuilder{
	/**
	 * Each call creates a new builder instance, so the caller must check for null before using the
	 * result.
	 */
	public static AbstractTreeViewModelBuilder getBuilder(ViewModel.ViewType type){
		AbstractTreeViewModelBuilder builder = null;
		if(ViewModel.ViewType.GEOGRAPHIC_HIERACHY_MODEL.equals(type)){
			builder = new GeographicHierarchyModelBuilder();
		}
		else if(ViewModel.ViewType.MULTI_ROOT_HIERARCHY_MODEL.equals(type)){
			builder = new MultiRootHierarchyBuilder();
		}
		else if(ViewModel.ViewType.MUTABLE_HIERACHY_MODEL.equals(type)||ViewModel.ViewType.SORTED_HIERACHY_MODEL.equals(type)){
			builder = new SortedHierarchyModelBuilder();
		}
		else if(ViewModel.ViewType.SORTED_LIST.equals(type)){
			builder = new SortedListModelBuilder();
		}
		else if(ViewModel.ViewType.COMMUNITY_HIERACHY_MODEL.equals(type)){
			builder = new CommunityHierachyModelBuilder();
		}
		else if(ViewModel.ViewType.COMMUNITY_MULTI_ROOT_HIERACHY_MODEL.equals(type)){
			builder = new CommunityMultiRootHierachyBuilder();
		}
		return builder;
	}
}
