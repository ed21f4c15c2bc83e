/*
 * Maps one saved favorite to the ORMLite table favorites: a generated row id, a type code, a
 * product id, a description and a foreign link to a ProductsResult. The public constants give
 * column names for building queries, and reading a row also loads the linked product.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 收藏数据库Mode
 *
 */
@DatabaseTable(tableName = "favorites")
public class FavoritesVo extends BaseVo implements Serializable {

    public static final String ID = "id";

    public static final String TYPE_ID = "type_id";

    /**
     * Matches the columnName on object_id, so queries must use product_id, not the Java field
     * name.
     */
    public static final String PRODUCT_ID = "product_id";

    private static final long serialVersionUID = 1L;
    @DatabaseField(generatedId = true, unique = true)
    private long id;

    @DatabaseField
    private Integer type_id;// 5:为收藏星游专享25:收藏旅拍 32:定制个性化

    @DatabaseField(columnName = "product_id")// entity_id
    private Long object_id;

    @DatabaseField
    private String description;

    /**
     * foreign = true stores only the ProductsResult's id in the product column. foreignAutoRefresh
     * makes ORMLite query and fill the whole object when a favorite is read. This column is
     * separate from product_id above.
     */
    @DatabaseField(columnName = "product", foreign = true, foreignAutoRefresh = true)
    private ProductsResult object;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getType_id() {
        return type_id;
    }

    public void setType_id(Integer type_id) {
        this.type_id = type_id;
    }

    public Long getObject_id() {
        return object_id;
    }

    public void setObject_id(Long object_id) {
        this.object_id = object_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ProductsResult getObject() {
        return object;
    }

    public void setObject(ProductsResult object) {
        this.object = object;
    }

}
