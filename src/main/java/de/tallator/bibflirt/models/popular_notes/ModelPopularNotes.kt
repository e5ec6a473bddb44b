/*
 * Holds a replaceable list of ModelHyperItemBase items as one value.
 */
package de.tallator.bibflirt.models.popular_notes

import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase

class ModelPopularNotes(var items: List<ModelHyperItemBase>)
