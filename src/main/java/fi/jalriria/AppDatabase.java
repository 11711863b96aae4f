/*
 * Builds one requery entity model named "default" that registers fifteen generated entity TYPE
 * descriptors, so the data stores created from it can map exactly these classes.
 */
package fi.jalriria;

import fi.jalriria.appdata.CategoryEntity;
import fi.jalriria.appdata.Download;
import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.InstallFile;
import fi.jalriria.appdata.LinkEntity;
import fi.jalriria.appdata.PackCategory;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.appdata.PackFavoriteEntity;
import fi.jalriria.appdata.SubPackEntity;
import fi.jalriria.appdata.VersionEntity;
import fi.jalriria.appmodule.ModuleEntity;
import fi.jalriria.inventorydata.InventoryItemEntity;
import fi.jalriria.skindata.LocalSkinEntity;
import fi.jalriria.skindata.SkinCollectionEntity;
import fi.jalriria.skindata.SkinEntity;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class AppDatabase {

  /**
   * Built once during static initialization; a new entity class needs its own addType call here,
   * or requery has no metadata for it.
   */
  public static final EntityModel model = new EntityModelBuilder("default")
    .addType(InstallFile.TYPE   )
    .addType(SubPackEntity.TYPE   )
    .addType(Download.TYPE   )
    .addType(SkinEntity.TYPE   )
    .addType(CategoryEntity.TYPE   )
    .addType(ModuleEntity.TYPE   )
    .addType(SkinCollectionEntity.TYPE   )
    .addType(LinkEntity.TYPE   )
    .addType(PackCategory.TYPE   )
    .addType(LocalSkinEntity.TYPE   )
    .addType(VersionEntity.TYPE   )
        .addType(InventoryItemEntity.TYPE)
    .addType(PackFavoriteEntity.TYPE   )
    .addType(PackEntity.TYPE   )
        .addType(InstallEntity.TYPE)
    .build();
}
