package com.aldenor.orpheodroidui.presenters

import android.widget.ImageView
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.squareup.picasso.Picasso
import java.io.File

/*
 * Handler that loads the file of a loaded source into the given imageView.
 */
class BitmapLoadHandler(private val imageView: ImageView) : PersistenceHandler() {

    override fun onSuccessLoadSource(source: SourceDB?) {

        // A null source loads nothing, so the image view keeps whatever it was already showing.
        source?.let { sourceDB ->

            // Posted so that the load is done on the UI thread
            imageView.post {
                val imageFile = File(sourceDB.filePath)
                Picasso.get()
                        .load(imageFile)
                        .into(imageView)
            }
        }
    }
}
