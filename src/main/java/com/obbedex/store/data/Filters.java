/*
 * Holds the filter option lists (categories, makers, sorts, stuffs and special categories) and the
 * current selection. The selection is a type code, a label id and a sort name. The hasX methods
 * check whether an id appears in one list. select uses them to accept or reject a new selection,
 * and isSelected rechecks the stored one. Type codes pair with lists: 1 makers, 2 categories, 3
 * stuffs, 4 sorts, 9 and 10 special categories. Type 0 is accepted without any list check.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Iterator;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Filters {
    /**
     * Lists stay null until set, and every method here treats a null list and an empty one alike.
     */
    List<Category> categories;
    List<Maker> makers;
    /**
     * Defaults: type 0 with label id -1 and sort "hot".
     */
    public int selectedType = 0;
    public int selectedTypeLabelId = -1;
    List<Sort> sorts;
    List<Stuff> stuffs;
    public String sortType="hot";
    List<Category> specialCategories;

    /**
     * Returns false for a null or empty list and for any id of 0 or less. Otherwise it scans for a
     * Category with that tag id, so hasCategory(0) is false even if some category has tag id 0.
     */
    public boolean hasCategory(int i) {
        if(categories != null&& !categories.isEmpty()) {
            if (i > 0) {
                Iterator<Category> iterator = categories.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getTagId() == i) return true;

                }
            }
        }
        return false;
    }

    /**
     * Same rule as hasCategory, applied to makers.
     */
    public boolean hasMaker(int i) {
        if(makers != null&& !makers.isEmpty()) {
            if (i > 0) {
                Iterator<Maker> iterator = makers.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getTagId() == i) return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as hasCategory, applied to specialCategories.
     */
    public boolean hasSpecialCategory(int id) {
        if(specialCategories != null&& !specialCategories.isEmpty()) {
            if (id > 0) {
                Iterator<Category> iterator = specialCategories.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getTagId() == id) return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as hasCategory, applied to stuffs.
     */
    public boolean hasStuff(int i) {
        if(stuffs != null&& !stuffs.isEmpty()) {
            if (i > 0) {
                Iterator<Stuff> iterator = stuffs.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getTagId() == i) return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the stored label id is found in the list matching selectedType. Type 0, an
     * unlisted type, or a null or empty list gives false. Unlike the hasX methods, ids of 0 or
     * less are not rejected.
     */
    public boolean isSelected() {
        boolean selected = false;
        if (selectedType != 0) {
            if (selectedType == 1 && makers != null && makers.size() > 0) {
                Iterator<Maker> makerIterator = makers.iterator();
                while (makerIterator.hasNext()) {
                    if (((Maker) makerIterator.next()).getTagId() == this.selectedTypeLabelId) {
                        return true;
                    }
                }
            }
            if (selectedType == 2 && categories != null && categories.size() > 0) {
                Iterator categoryIterator = categories.iterator();
                while (categoryIterator.hasNext()) {
                    if (((Category) categoryIterator.next()).getTagId() == this.selectedTypeLabelId) {
                        return true;
                    }
                }
            }
            if (selectedType == 3 && stuffs != null && stuffs.size() > 0) {
                Iterator stuffIterator = stuffs.iterator();
                while (stuffIterator.hasNext()) {
                    if (((Stuff) stuffIterator.next()).getTagId() == this.selectedTypeLabelId) {
                        return true;
                    }
                }
            }
            if (selectedType == 4 && sorts != null && sorts.size() > 0) {
                Iterator sortIterator = sorts.iterator();
                while (sortIterator.hasNext()) {
                    // Sort ids are strings, so the label id is compared as text: label 5 matches a
                    // Sort whose id is "5".
                    if (((Sort) sortIterator.next()).getId().equals(String.valueOf(this.selectedTypeLabelId))) {
                        return true;
                    }
                }
            }
            // The block runs when the type is 9 or 10 and specialCategories is non-null and
            // non-empty.
            if (!(selectedType != 9 && selectedType != 10 || specialCategories == null || specialCategories.size() <= 0)) {
                Iterator specialIterator = specialCategories.iterator();
                while (specialIterator.hasNext()) {
                    if (((Category) specialIterator.next()).getTagId() == this.selectedTypeLabelId) {
                        return true;
                    }
                }
            }
        }
        // Every match returns early, so reaching here means no match.
        return selected;
    }

    public List<Category> getCategories() {
        return this.categories;
    }

    public List<Maker> getMakers() {
        return this.makers;
    }

    public int getSelectedType() {
        return this.selectedType;
    }

    // For a maker selection, falls back to the first maker when the stored id is unknown.
    public int getSelectedTypeLabelId() {
        if (this.selectedType == 1 && makers != null && !makers.isEmpty()) {
            if (hasMaker(this.selectedTypeLabelId)) {
                return this.selectedTypeLabelId;
            }
            // With a stored id of 5 and makers tagged 7 and 9, this returns 7; the field itself
            // still holds 5.
            return makers.get(0).getTagId();
        }
        return this.selectedTypeLabelId;
    }

    public List<Sort> getSorts() {
        return this.sorts;
    }

    public List<Stuff> getStuffs() {
        return this.stuffs;
    }

    public List<Category> getSpecialCategories() {
        return specialCategories;
    }

    public void setCategories(List<Category> list) {
        this.categories = list;
    }

    public void setMakers(List<Maker> list) {
        this.makers = list;
    }

    // Applies the selection if it is valid, otherwise falls back to the first maker.
    public void select(int type, int id, String sortType) {
        // sortType is stored before any check, so it changes even when the selection is rejected.
        this.sortType = sortType;
        // Type 0 skips all list checks and keeps the given id as is.
        if (type == 0) {
            this.selectedType = type;
            this.selectedTypeLabelId = id;
            return;
        }
        if (type == 1 && makers != null && !makers.isEmpty() && hasMaker(id)) {
            this.selectedType = type;
            this.selectedTypeLabelId = id;
        } else if (type == 2 && categories != null && !categories.isEmpty() && hasCategory(id)) {
            this.selectedType = type;
            this.selectedTypeLabelId = id;
        } else if (type == 3 && stuffs != null && !stuffs.isEmpty() && hasStuff(id)) {
            this.selectedType = type;
            this.selectedTypeLabelId = id;
        } else if (type == 4 && sorts != null && !sorts.isEmpty()) {
            this.selectedType = type;
            this.selectedTypeLabelId = id;
        } else if ((type == 9 || type == 10) && hasSpecialCategory(id) && specialCategories != null && !specialCategories.isEmpty()) {
            this.selectedType = type;
            this.selectedTypeLabelId = id;
        } else if (makers != null && !makers.isEmpty()) {
            this.selectedType = 1;
            this.selectedTypeLabelId = makers.get(0).getTagId();
        }
    }

    public void setSelectedTypeLabelId(int i) {
        this.selectedTypeLabelId = i;
    }

    public void setSorts(List<Sort> list) {
        this.sorts = list;
    }

    public void setStuffs(List<Stuff> list) {
        this.stuffs = list;
    }

    public void setSpecialCategories(List<Category> specialCategories) {
        this.specialCategories = specialCategories;
    }
}
