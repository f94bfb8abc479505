/*
 * Turns story JSON into a Story whose typed images and videos lists reflect its attachments. It
 * parses the whole story with a separate Gson, then serializes each attachment back to JSON and
 * parses it again as an Image or a Video, according to its reported type.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.Date;

public class StoryDeserializer implements JsonDeserializer<Story>
{
   @Override
   public Story deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
   {
       // A fresh Gson without this deserializer registered, so Story is parsed by reflection
       // instead of re-entering deserialize.
       Gson gson = new GsonBuilder()
               .registerTypeAdapter(Date.class, new DateTypeAdapter())
               .create();
       Story apiStory =  gson.fromJson(json, Story.class);
       // Split the generic attachments into typed image and video lists
       apiStory.images.clear();
       apiStory.videos.clear();
       // An attachment reporting neither type is left out of the typed lists but stays in
       // attachments.
       for (ApiAttachment attachment : apiStory.attachments){
           if (attachment.getType() == Attachment.Type.IMAGE){
               Image image = gson.fromJson(gson.toJson(attachment), Image.class);
               apiStory.images.add(image);
           }else if(attachment.getType() == Attachment.Type.VIDEO){
               Video video = gson.fromJson(gson.toJson(attachment), Video.class);
               apiStory.videos.add(video);
           }
       }
       return apiStory;
   }
}
